/*
 * An ImageView that draws its image normally and then, when a drawable is set, outlines the view's
 * full bounds with a 1-pixel light grey anti-aliased stroke.
 */
package com.melberix.yuntie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描述：带描边的自定义图片控件
 */
public class StrokeImgView extends ImageView {
    public StrokeImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StrokeImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeImgView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable only the default drawing runs, so an empty view gets no outline.
        if (getDrawable() == null) {
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setColor(0xffdddddd);
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);

            Path pathHead = new Path();
            // All eight corner radii are zero, so the path is a plain rectangle with square
            // corners.
            float[] temp = {0, 0, 0, 0, 0, 0, 0, 0};
            pathHead.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), temp, Path.Direction.CW);

            canvas.drawPath(pathHead, paint);
        }
    }


    /**
     * Returns a new width×height ARGB bitmap holding one opaque red rounded rectangle with corner
     * radius roundPx. The Paint keeps the default FILL style, so the stroke width has no effect
     * and the shape is filled; the drawable argument is not read.
     */
    private Bitmap createFramedPhoto(int width, int height, Drawable drawable, float roundPx) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rectF = new RectF(0, 0, width, height);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffff0000);
        paint.setStrokeWidth(3);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return output;

    }
}
