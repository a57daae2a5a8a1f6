/*
 * Renders off the UI thread as a QuasatroLooper. queueCanvas and queueLayer each store one pending
 * job under this object's lock and then call the inherited toggle. inLoop, under the same lock,
 * draws that job into the holder's Window and clears it. Each queue call discards the other kind
 * of job, so only the latest request is kept; for example, queueLayer after queueCanvas drops the
 * canvas.
 */
package com.mibenex.blurphoto.blurpics.Main;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CanvasDisplayMode;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Utils.QuasatroLooper;

class CanvasRenderThread extends QuasatroLooper {
    private Canvas canvas;
    private Layer layer;
    private LayerDisplayMode layerMode;
    final CanvasHolder holder;
    private Image image;

    CanvasRenderThread(CanvasHolder holder) {
        this.holder = holder;
    }

    public void queueCanvas(Canvas canvas) {
        synchronized (this) {
            this.layer = null;
            this.image = null;
            this.canvas = canvas;
            toggle();
        }
    }

    public void queueLayer(Layer layer, Image image, LayerDisplayMode displayMode) {
        synchronized (this) {
            this.canvas = null;
            this.layer = layer;
            this.image = image;
            this.layerMode = displayMode;
            toggle();
        }
    }

    // Renders whichever of the queued canvas or layer is pending.
    @Override
    protected void inLoop() {
        synchronized (this) {
            // With no valid window nothing is cleared, so the pending job stays for a later pass.
            if (this.holder.window.isValid()) {
                Canvas tempCanvas;
                if (this.canvas != null) {
                    // The clone is drawn and then force-released, so the release never touches the
                    // queued canvas object.
                    tempCanvas = this.canvas.clone();
                    this.canvas = null;
                    Renderer.renderCanvas(tempCanvas, this.holder.window, CanvasDisplayMode.standard);
                    tempCanvas.forceRelease();
                } else if (this.layer != null && this.image != null) {
                    // This branch needs both a layer and an image; if either is null, nothing is
                    // drawn and nothing is cleared.
                    Renderer.renderLayer(this.layer, this.image, this.holder.window, this.layerMode);
                    this.layer = null;
                    this.image = null;
                }
            }
        }
    }
}
