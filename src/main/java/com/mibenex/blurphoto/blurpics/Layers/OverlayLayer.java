/*
 * Contract for overlays painted onto an android.graphics.Canvas that report a redraw delay.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;

/**
 * Overlay drawn onto a canvas. draw returns a redraw delay, with 0 for none.
 */
public interface OverlayLayer {
    int draw(Canvas canvas);
}
