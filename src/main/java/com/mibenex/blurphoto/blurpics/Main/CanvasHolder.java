/*
 * Binds a TextureView to a drawing Window and a background render thread. start wires the surface
 * callbacks and launches the thread, setCanvas and drawLayer hand their work to that thread
 * instead of drawing on the caller's thread, and stop detaches the listener and ends the thread.
 * The Window field is shared: SurfaceTextureCallback updates it and CanvasRenderThread draws into
 * it. start must run before setCanvas or drawLayer, because both use the thread it creates.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.graphics.RectF;
import android.view.TextureView;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.Window;

public class CanvasHolder {
    private CanvasRenderThread renderThread;
    private TextureView textureView;
    Window window;

    public CanvasHolder(BlurPhotoMainActivity activity) {
        this.textureView = activity.findViewById(R.id.canvas_view);
        // Non-opaque, so whatever lies behind the view shows through where nothing is drawn.
        this.textureView.setOpaque(false);
        this.window = new Window(activity);
    }

    public void start() {
        // A surface that already exists gets no available callback for the listener set below, so
        // the window is handed it directly here.
        if (this.textureView.getSurfaceTexture() != null) {
            this.window.update(this.textureView.getSurfaceTexture());
        }
        this.textureView.setSurfaceTextureListener(new SurfaceTextureCallback(this));
        this.renderThread = new CanvasRenderThread(this);
        this.renderThread.start();
    }

    public void setCanvas(Canvas canvas) {
        this.renderThread.queueCanvas(canvas);
    }

    public void drawLayer(Layer layer, Image image, LayerDisplayMode displayMode) {
        this.renderThread.queueLayer(layer, image, displayMode);
    }

    public void stop() {
        this.textureView.setSurfaceTextureListener(null);
        if (this.renderThread != null) {
            // Queuing null clears any pending canvas and layer before the thread is interrupted.
            this.renderThread.queueCanvas(null);
            this.renderThread.interrupt();
        }
    }

    public RectF getCanvasFrame() {
        return this.window.canvasFrame();
    }
}
