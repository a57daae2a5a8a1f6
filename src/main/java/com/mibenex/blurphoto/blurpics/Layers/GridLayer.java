/*
 * Draws a fixed grid of white lines over the given bounds, splitting the width and the height into
 * 11 equal parts without lines on the outer edges. It asks for no redraw.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import us.quasatro.quasatro.Utils.Bridge;

public class GridLayer implements OverlayLayer {

    private final int gridDivisions = 11;
    private RectF bounds;
    private Paint gridPaint;

    public GridLayer(RectF bitmapBounds) {
        bounds = bitmapBounds;
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(Bridge.dpToPixel(1.0f));
    }

    @Override
    public int draw(Canvas canvas) {
        float right = bounds.right;
        float left = bounds.left;
        float top = bounds.top;
        float bottom = bounds.bottom;

        // Example: width 110 gives lines at 10, 20, up to 100. The 2-unit margin keeps accumulated
        // float error from adding a line on the right or bottom edge itself.
        for (float x = left + (right-left)/gridDivisions; x < right-2; x = x + (right - left)/gridDivisions) {
            canvas.drawLine(x, top, x, bottom, gridPaint);
        }

        for (float y = top + (bottom-top)/gridDivisions; y < bottom-2; y = y + (bottom - top)/gridDivisions) {
            canvas.drawLine(right, y, left, y, gridPaint);
        }

        return 0;
    }
}
