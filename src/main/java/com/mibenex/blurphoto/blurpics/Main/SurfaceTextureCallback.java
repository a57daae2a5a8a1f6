/*
 * Keeps CanvasHolder's Window pointed at the TextureView's current surface. Availability and size
 * changes pass the surface in, and destruction passes null, which the render thread then sees
 * through the shared Window.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.graphics.SurfaceTexture;
import android.view.TextureView.SurfaceTextureListener;

class SurfaceTextureCallback implements SurfaceTextureListener {
    final CanvasHolder holder;

    SurfaceTextureCallback(CanvasHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.holder.window.update(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.holder.window.update(surfaceTexture);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.holder.window.update(null);
        // Returning false tells the TextureView not to release the SurfaceTexture itself, leaving
        // its release outside this callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
