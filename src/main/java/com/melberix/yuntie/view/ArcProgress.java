/*
 * Draws a 270-degree ring gauge: a track in the unfinished colour, then a clockwise arc whose
 * sweep is proportional to progress/max. It can also show the number in the middle, with
 * bottomText in the gap below. Every setter calls invalidate(), so onDraw recomputes all sizes
 * from the current view size.
 */
package com.melberix.yuntie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melberix.yuntie.R;

/**
 * 270度圆弧进度条：未完成部分画底色，完成部分从左下方顺时针画；arc_show_text 时中间显示进度值，下方显示 bottomText
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();

    private int max = 100;
    private int progress = 0;
    private String bottomText = "";
    private boolean showText;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.parseColor("#66FFFFFF");

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgress);
        showText = a.getBoolean(R.styleable.ArcProgress_arc_show_text, false);
        a.recycle();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        // Values of 0 or less are ignored, which keeps max from being zero when onDraw divides by
        // it.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * 超出 [0, max] 的进度按边界值显示
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 20;
        arcPaint.setStrokeWidth(stroke);
        // The square of side size is centred and inset by the full stroke, so the stroke, drawn on
        // the rect's edge, keeps half its width as margin. A 200x300 view gives stroke 10 and rect
        // (10, 60, 190, 240).
        rectF.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        // Angles run clockwise from 3 o'clock, so 270 - 135 = 135 starts at lower left. The arc
        // ends at 405, leaving the 90-degree gap at the bottom.
        float start = 270 - ARC_ANGLE / 2;
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rectF, start, ARC_ANGLE, false, arcPaint);
        if (progress > 0) {
            arcPaint.setColor(finishedStrokeColor);
            // Progress 50 of max 100 sweeps 135 degrees, ending straight up.
            canvas.drawArc(rectF, start, ARC_ANGLE * progress / max, false, arcPaint);
        }
        if (showText) {
            textPaint.setTextSize(size / 4);
            canvas.drawText(String.valueOf(progress), getWidth() / 2f, getHeight() / 2f + size / 12, textPaint);
            textPaint.setTextSize(size / 12);
            canvas.drawText(bottomText, getWidth() / 2f, rectF.bottom - size / 20, textPaint);
        }
    }
}
