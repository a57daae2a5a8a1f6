/*
 * Darkens everything outside a cutout rectangle by painting four opaque black rectangles:
 * full-width bands above and below it and full-height bands to its left and right. The bands
 * overlap at the corners, which shows no difference with opaque paint.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class OutsideShadeLayer implements OverlayLayer {

    private Paint shadePaint;
    private RectF cutout;
    private int width, height;

    public OutsideShadeLayer(RectF cutOutRect, int scrWidth, int scrHeight) {
        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Kept by reference, so changes to the caller's RectF move the cutout on the next draw.
        cutout = cutOutRect;
        shadePaint.setColor(Color.BLACK);

        width = scrWidth;
        height = scrHeight;
    }

    @Override
    public int draw(Canvas canvas) {

        // Top shade
        canvas.drawRect(0, 0, width, cutout.top, shadePaint);

        // Bottom shade
        canvas.drawRect(0, cutout.bottom, width, height, shadePaint);

        // Left shade
        canvas.drawRect(0, 0, cutout.left, height, shadePaint);

        // Right shade
        canvas.drawRect(cutout.right, 0, width, height, shadePaint);

        return 0;
    }
}
