package com.game.idiomhero.util;

import android.view.animation.Interpolator;

/** Breathing pulse: eases in and out over each cycle (half a cosine wave). */
public class PulseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (0.5 - 0.5 * Math.cos(Math.PI * input));
    }
}
