/*
 * Loading spinner layout that inflates R.layout.view_cat_loading into itself and builds three
 * identical endless rotations. It attaches spinAnimation to the R.id.mouse child whenever the
 * layout's size changes. Detaching from the window resets all three rotations and clears the
 * child's animation. spinAnimation also carries a CatLoadingAnimationListener bound to this
 * layout.
 */
package com.mibenex.blurphoto.blurpics.Utils.CutLoading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.R;

public class BlurPhotoViewCatLoading extends RelativeLayout {
    private View catView;

    private Animation spinAnimation;
    private Animation leftAnimation;
    private Animation rightAnimation;

    public BlurPhotoViewCatLoading(Context context) {
        super(context);

        inflateLayout(context);
    }

    public BlurPhotoViewCatLoading(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    public BlurPhotoViewCatLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }

    public BlurPhotoViewCatLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflateLayout(context);
    }

    private void applyAnimation() {
        catView.setAnimation(spinAnimation);
    }

    private void inflateLayout(Context context) {
        // Every constructor ends here, and setupAnimations sets catView, so this guard stops a
        // second call from inflating the layout again.
        if (catView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because this is passed as the root with attachToRoot true, the inflated views become
            // children of this layout and the call returns this layout, so findViewById in
            // setupAnimations searches them.
            View view = inflater.inflate(R.layout.view_cat_loading, this, true);
            setupAnimations(view);
        }
    }

    private void setupAnimations(View view) {

        // Rotating from 360 to 0 degrees turns the view counterclockwise, and the 0.5 relative
        // pivots place the centre of rotation in the middle of the animated view.
        spinAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        spinAnimation.setRepeatCount(Animation.INFINITE);

        // Each full turn takes 2000 ms, and the linear interpolator set below keeps the speed
        // constant, so the repeats join without easing.
        spinAnimation.setDuration(2000);

        leftAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        leftAnimation.setRepeatCount(Animation.INFINITE);

        leftAnimation.setDuration(2000);

        rightAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rightAnimation.setRepeatCount(Animation.INFINITE);

        rightAnimation.setDuration(2000);

        LinearInterpolator interpolator = new LinearInterpolator();
        spinAnimation.setInterpolator(interpolator);
        leftAnimation.setInterpolator(interpolator);
        rightAnimation.setInterpolator(interpolator);

        catView = view.findViewById(R.id.mouse);

        spinAnimation.setAnimationListener(createAnimationListener());
    }

    private void resetAnimations() {
        spinAnimation.reset();
        leftAnimation.reset();
        rightAnimation.reset();
        catView.clearAnimation();
    }

    private Animation.AnimationListener createAnimationListener() {
        return new CatLoadingAnimationListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Resetting all three rotations and clearing catView's animation on detach leaves nothing
        // attached to a view that is no longer in a window.
        resetAnimations();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Runs when layout first gives this view a size and again on each resize, reattaching
        // spinAnimation to catView every time.
        applyAnimation();
    }
}
