/*
 * Passes the canvas TextureView's surface to the fragment's Window when it becomes available or
 * changes size. HelpFragment installs it in onResume and removes it in onPause. Returning false
 * from onSurfaceTextureDestroyed means the TextureView does not release the SurfaceTexture itself.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

@SuppressLint("NewApi")
final class HelpSurfaceListener implements TextureView.SurfaceTextureListener {
    final HelpFragment fragment;

    HelpSurfaceListener(HelpFragment helpFragment) {
        this.fragment = helpFragment;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.fragment.window.update(surface);
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.fragment.window.update(surface);
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
