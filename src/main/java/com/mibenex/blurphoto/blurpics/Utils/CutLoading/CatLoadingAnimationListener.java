/*
 * Keeps the BlurPhotoViewCatLoading it was built for and answers the start, end and repeat
 * callbacks with empty bodies. Attaching it therefore changes nothing about how the animation
 * runs.
 */
package com.mibenex.blurphoto.blurpics.Utils.CutLoading;

import android.view.animation.Animation;

/**
 * Listener on the cat view's spin. The spin repeats by itself (repeat count INFINITE), so no
 * callback has anything to restart.
 */
class CatLoadingAnimationListener implements Animation.AnimationListener {
    final BlurPhotoViewCatLoading view;

    CatLoadingAnimationListener(BlurPhotoViewCatLoading view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
