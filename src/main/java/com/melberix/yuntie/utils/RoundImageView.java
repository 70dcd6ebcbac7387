/*
 * Image view that clips its content to a rounded rectangle and strokes a border inside the
 * rounding. draw() saves a layer and fills a white rounded rect. It then opens a second layer with
 * an SRC_IN paint, so the image drawn by super.draw keeps only the pixels over that rect. Finally
 * it restores both layers together. onLayout keeps the rect matching the view size, and the
 * setters change radius, border color or width and request a redraw.
 */
package com.melberix.yuntie.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView {

    // 圆角的弧度
    private float rect_angle = 10;
    // 边框的宽度 单位dp
    private int mBorderWidth = 2;
    // 边框颜色
    private int mBorderColor = android.R.color.transparent;

    private Paint maskPaint;
    private Paint zonePaint;
    private Paint borderPaint;

    private RectF roundRect;

    /**
     * Field initializers run before the constructor body, so density is ready when the radius is
     * scaled.
     */
    private float density = getResources().getDisplayMetrics().density;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        zonePaint = new Paint();
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        roundRect = new RectF();

        // The default radius of 10 becomes pixels here, e.g. 30 px at density 3, while
        // setRectAdius later stores its value unscaled.
        rect_angle *= density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();

        roundRect.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // 设置边框的宽度和颜色
        borderPaint.setStrokeWidth(mBorderWidth * density);
        // mBorderColor holds a color resource id, not a color value, and the default transparent
        // resource draws no visible border.
        borderPaint.setColor(getResources().getColor(mBorderColor));

        // count is the save count before the first layer, so restoreToCount pops both layers at
        // once.
        int count = canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(roundRect, rect_angle, rect_angle, zonePaint);
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);

        // 将圆角矩形PAINT的图片或填充色画到画布上
        super.draw(canvas);

        // The border radius is reduced by the border width in pixels: at density 3 the default
        // gives 30 - 2*3 = 24 px.
        canvas.drawRoundRect(roundRect, rect_angle - mBorderWidth * density, rect_angle - mBorderWidth * density, borderPaint);
        canvas.restoreToCount(count);
    }

    /**
     * 设置圆角的弧度
     * @param rect_angle
     */
    public void setRectAdius(float rect_angle){
        this.rect_angle = rect_angle;
        postInvalidate();
    }

    /**
     * Takes a color resource id, which draw() resolves on each pass.
     */
    public void setBorderColor(int resId){
        this.mBorderColor = resId;
        postInvalidate();
    }

    /**
     * Width in dp; draw() multiplies it by density before stroking.
     */
    public void setBorderWidth(int borderWidth){
        this.mBorderWidth = borderWidth;
        postInvalidate();
    }
}
