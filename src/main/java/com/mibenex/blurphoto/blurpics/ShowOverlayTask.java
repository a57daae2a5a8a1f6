/*
 * A delayed step that shows the fragment's canvas overlay, but only if the fragment is still on
 * top when it runs.
 */
package com.mibenex.blurphoto.blurpics;

import android.view.View;

class ShowOverlayTask implements Runnable {

    final CanvasFragment fragment;

    ShowOverlayTask(CanvasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isTop()) {
            fragment.canvasOverlay.setVisibility(View.VISIBLE);
        }
    }
}
