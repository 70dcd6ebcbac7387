/*
 * Animates a WaveView's waveShiftRatio from 0 to 1 every 1500 ms at constant speed, repeating
 * without end. Each cycle slides the wave by one full period; start and cancel control it.
 */
package com.melberix.yuntie.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * 驱动 WaveView 的波形循环移动
 */
public class WaveHelper {

    private ObjectAnimator waveShiftAnim;

    public WaveHelper(WaveView waveView) {
        // The animator finds setWaveShiftRatio through this property name, so renaming that setter
        // breaks the animation.
        waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1500);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        waveShiftAnim.start();
    }

    public void cancel() {
        waveShiftAnim.cancel();
    }
}
