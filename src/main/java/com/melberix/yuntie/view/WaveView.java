/*
 * Draws a filled sine wave clipped to the largest centred circle, plus an optional ring. Each
 * setter stores a value and invalidates the view. onDraw converts the level and amplitude ratios
 * to pixels from the view height, so the wave scales with the view. waveShiftRatio is a phase
 * measured in whole periods, which WaveHelper's animator drives.
 */
package com.melberix.yuntie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形内的水波：水位、振幅按控件高度的比例，波形随 waveShiftRatio (0..1) 水平移动
 */
public class WaveView extends View {

    private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path wavePath = new Path();
    private Path clipPath = new Path();

    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private float waveShiftRatio = 0f;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#33FFFFFF"));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float radius = Math.min(w, h) / 2f;
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // A ratio of 0.5 on a 200px view puts the mean water line at y=100; a ratio of 1 puts it
        // at the top.
        float level = h * (1 - waterLevelRatio);
        // An amplitude ratio of 0.05 on 200px swings the wave 10px above and below the level.
        float amplitude = h * amplitudeRatio;
        wavePath.reset();
        // The path starts at the bottom-left and later closes along the bottom edge, so the fill
        // covers the water below the curve.
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // Samples every 4px, with one sine period spanning the full width. Adding
            // waveShiftRatio shifts the phase, and since 1.0 draws the same as 0.0, the repeating
            // animation loops without a jump.
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * ((float) x / w + waveShiftRatio)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        // The default stroke width of 0 skips the ring until setBorder gives it a width.
        if (borderPaint.getStrokeWidth() > 0) {
            // Shrinking the radius by half the stroke keeps the ring inside the view, because a
            // stroke straddles its path.
            canvas.drawCircle(w / 2f, h / 2f, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        }
    }
}
