/*
 * Draws a circular progress ring: a full background circle, an arc that starts at the top and
 * sweeps clockwise, and a centred whole-number percentage followed by a sign. Callers pass values
 * to setProgress, which turns them into a sweep angle and schedules a redraw. The paints, centre,
 * radius and arc rectangle are only built in onWindowFocusChanged when the window gains focus,
 * which also sets isDraw. Until that happens onDraw paints nothing. Text sizes cascade: the number
 * defaults to half the radius, and the sign and string sizes are derived from it.
 */
package com.melberix.yuntie.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    // 背景圆参数
    private Paint backgroundPaint;
    private int background_circle_color = Color.WHITE;
    private float background_circle_x;
    private float background_circle_y;
    private float background_circle_radius;
    private float background_circle_size = 15f;// 背景圆粗细

    // 进度圆参数
    private Paint progressPaint;
    private int progress_circle_color = Color.GREEN;
    private float progress_circle_x;
    private float progress_circle_y;
    private float progress_circle_radius;
    private RectF progressRectF;
    private float progress_circle_size = 15f;// 进度圆粗细

    // 中间项
    private Paint textPaint; // 百分比样式
    private int text_color = Color.WHITE;// 字体颜色
    /**
     * Zero or less means onWindowFocusChanged replaces it with half the radius; a positive value
     * set before focus is kept.
     */
    private float text_size = 0f;// 百分比字体大小，默认为半径的1/2

    // 符号项
    private Paint signPaint; // 符号样式
    private float sign_size = 0f;// 符号的字体大小，默认为text_size的1/2

    // 字符串
    private Paint stringPaint;
    private float string_size = 0f; // 字符串的字体大小，默认为text_size的1/2

    /**
     * Subtracted from half the view size to get the radius: a 300-pixel-square view gives 150 - 30
     * = 120.
     */
    private float view_padding = 30f;// 控件中的边距
    private float view_size;// 控件尺寸：默认去长宽中较小的

    /**
     * Sweep in degrees passed to drawArc; setAngle only accepts 0 to 360.
     */
    private float currentAngle;// 当前扫过的角度
    /**
     * Gates onDraw, because the paints and progressRectF stay null until the first focus gain
     * creates them.
     */
    private boolean isDraw = false;

    private float currentProgress = 0f;
    private float maxValue = 0f;
    /**
     * Rebuilt from currentProgress and maxValue on every draw.
     */
    private String drawText = "";
    private String drawSign = "%";
    private String drawString = "";

    private String stringProgress = "升级中";
    private String stringComplement = "升级完成";

    public CircleProgress(Context context) {
        super(context);
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {

    }

    /**
     * Maps progress onto 0 to 360 degrees. With maxValue 200 one degree is 200/360 ≈ 0.556 units,
     * so progress 50 gives (int)(50 / 0.556) = 90 degrees, a quarter ring. The int cast truncates
     * toward zero.
     */
    public void setProgress(float progress, float maxValue) {
        this.maxValue = maxValue;
        currentProgress = progress;
        // 业务类型决定了，setAngle中angle的取值范围是[0, 360]，setProgress的取值范围需要根据实际情况来计算
        float angleDegree = maxValue / 360;
        int angleProgress = (int) ((progress) / angleDegree);
        // A result outside 0 to 360, such as progress above maxValue, is ignored by setAngle. The
        // old arc stays on screen, while the stored progress and the percentage text still change.
        setAngle(angleProgress);
    }

    private void setAngle(int angle) {
        if (angle >= 0 && angle <= 360) {
            currentAngle = angle;
            // postInvalidate may be called from any thread; the redraw runs later on the UI
            // thread.
            postInvalidate();
        }
    }

    private void setString(String string) {
        drawString = string;
        postInvalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Runs on every focus gain, so paints and geometry are rebuilt each time from the view's
        // current size.
        if (hasWindowFocus) {
            isDraw = true;
            // 参数初始化
            view_size = getWidth() > getHeight() ? getHeight() : getWidth();
            background_circle_radius = progress_circle_radius = view_size / 2 - view_padding;
            if (text_size <= 0) {
                text_size = background_circle_radius / 2;
            }
            // getWidth() / 2 is integer division, so an odd width drops the half pixel before the
            // result is stored as a float.
            background_circle_x = progress_circle_x = getWidth() / 2;
            background_circle_y = progress_circle_y = getHeight() / 2;

            // 参数设置
            setBackgroundParams();
            setProgressParams();
            setTextParams();
            setSignParams();
            setStringParams();

            postInvalidate();
        }
    }

    private void setBackgroundParams() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(background_circle_color);
        backgroundPaint.setStrokeWidth(background_circle_size);
    }

    private void setProgressParams() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progress_circle_color);
        progressPaint.setStrokeWidth(progress_circle_size);

        // Radius 10 with SOLID adds a glow outside the stroke. The whole view is switched to a
        // software layer so this paint's mask filter is rendered.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);
        progressPaint.setMaskFilter(blurMaskFilter);
        setLayerType(View.LAYER_TYPE_SOFTWARE, progressPaint);

        // Bounding square of a circle with the same centre and radius as the background, so the
        // arc lies exactly on it.
        progressRectF = new RectF(progress_circle_x - progress_circle_radius,
                progress_circle_y - progress_circle_radius,
                progress_circle_x + progress_circle_radius,
                progress_circle_y + progress_circle_radius);
    }

    private void setTextParams() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(text_color);
        textPaint.setTextSize(text_size);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void setSignParams() {
        // 3/6 is half: a text_size of 60 gives a sign size of 30.
        sign_size = text_size * 3 / 6;
        signPaint = new TextPaint();
        signPaint.setAntiAlias(true);
        signPaint.setColor(text_color);
        signPaint.setTextSize(sign_size);
        signPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void setStringParams() {
        string_size = text_size / 2;
        stringPaint = new TextPaint();
        stringPaint.setAntiAlias(true);
        stringPaint.setColor(text_color);
        stringPaint.setTextSize(string_size);
        stringPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDraw) {
            drawBackgroundCircle(canvas);
            drawProgressCircle(canvas);
            drawText(canvas);
        }
    }

    private void drawBackgroundCircle(Canvas canvas) {
        canvas.drawCircle(background_circle_x, background_circle_y, background_circle_radius, backgroundPaint);
    }

    private void drawProgressCircle(Canvas canvas) {
        // On Android's canvas 0 degrees is three o'clock, so -90 starts the arc at twelve; a
        // positive sweep runs clockwise.
        canvas.drawArc(progressRectF, -90, currentAngle, false, progressPaint);
    }

    private void drawText(Canvas canvas) {

        // Shows a percentage only for progress in (0, maxValue]; anything else, including maxValue
        // 0, shows "0". For example, 50 of 200 is 50 / 2 = 25.
        if (maxValue > 0 && currentProgress > 0 && currentProgress <= maxValue) {
            int temp = (int) (currentProgress / (maxValue / 100));
            drawText = "" + temp;
        } else {
            drawText = "0";
        }

        float textWidth = textPaint.measureText(drawText);
        // ascent is negative, so this sum is usually negative. With ascent -56 and descent 14 it
        // is -42, and the baseline goes 6 pixels below the centre.
        float textHeight = textPaint.descent() + textPaint.ascent();
        // 起始点应该是在圆圈内部的左下方，实际Y轴是向下增加
        float textStartX = background_circle_x - textWidth / 2;
        float textStartY = background_circle_y - textHeight / 7;
        canvas.drawText(drawText, textStartX, textStartY, textPaint);

        // The sign starts at the number's right edge, so the centred number plus its sign sit
        // slightly right of centre.
        float textEndX = background_circle_x + textWidth / 2;
        float textEndY = textStartY;
        canvas.drawText(drawSign, textEndX, textEndY, signPaint);
    }


}
