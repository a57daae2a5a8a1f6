/*
 * Touch listener that returns true for every event, so the view it is attached to consumes all
 * touches instead of passing them on.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final BlurPhotoProgressOverlay overlay;

    ConsumeTouchListener(BlurPhotoProgressOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
