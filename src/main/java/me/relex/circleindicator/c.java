package me.relex.circleindicator;

import android.view.animation.Interpolator;

class c implements Interpolator {
    c(CircleIndicator indicator) {
        super();
        this.a = indicator;
    }

    @Override
    public float getInterpolation(float value) {
        return Math.abs(1.0f - value);
    }

    final CircleIndicator a;
}
