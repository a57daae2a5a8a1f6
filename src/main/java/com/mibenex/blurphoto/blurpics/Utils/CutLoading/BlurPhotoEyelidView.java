/*
 * Draws an animated black band down from the top edge as a loading effect. A ValueAnimator sweeps
 * a value from 0 to 1 and back, and each update stores it in progress and calls invalidate. onDraw
 * turns that value into the band's height, capped at half the view's height. setFromFull reverses
 * the sweep, and onVisibilityChanged pauses or resumes the animator only while paused is true.
 */
package com.mibenex.blurphoto.blurpics.Utils.CutLoading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Draws a filled band down from the top edge whose height follows an animated progress value.
 * Nothing is drawn while hidden is true; it starts false, so the band shows.
 */
public class BlurPhotoEyelidView extends View implements ValueAnimator.AnimatorUpdateListener {

    private float progress;
    private Paint paint;
    private boolean paused;
    /**
     * When true, onDraw uses 1 - progress, so the band starts at its full capped height and
     * shrinks as progress rises.
     */
    private boolean fromFull;
    /**
     * Field initializers run before the constructor body calls init, so the animator is built with
     * these 1000 ms unless setDuration changes the value later.
     */
    private int duration = 1000;
    private ValueAnimator animator;
    private boolean hidden;

    public BlurPhotoEyelidView(Context context) {
        super(context);
        init();
    }

    public BlurPhotoEyelidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlurPhotoEyelidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BlurPhotoEyelidView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        setBackground(null);
        setFocusable(false);
        setEnabled(false);
        setFocusableInTouchMode(false);

        animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // REVERSE combined with INFINITE repeats makes progress run from 0 to 1 and back to 0
        // without end, and each leg lasts duration ms.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);

        animator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        progress = (Float) valueAnimator.getAnimatedValue();
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(hidden) return;
        // Example: with a height of 200 and progress 0.7 the band is 140 (60 with fromFull); 140
        // exceeds getHeight() / 2 = 100, so it stops at 100, and a height of 201 also caps at 100
        // because of integer division.
        float startPosition = fromFull ? 1 - progress : progress;
        startPosition *= getHeight();
        if(startPosition >= getHeight() / 2) {
            startPosition = getHeight() / 2;
        }
        canvas.drawRect(0, 0, getWidth(), startPosition, paint);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(paused) {
            if(visibility == View.VISIBLE) {
                animator.resume();
            } else {
                animator.pause();
            }
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        animator.setDuration(duration);
    }

    public void setFromFull(boolean fromFull) {
        this.fromFull = fromFull;
    }
}
