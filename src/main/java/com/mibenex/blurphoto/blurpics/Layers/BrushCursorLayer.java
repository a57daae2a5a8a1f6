/*
 * Previews a brush as a dark rounded square centred on the view, with a red circle of the brush
 * radius on top. setRadius and setGradientStop each rebuild the paints, and draw paints nothing
 * until one of them has run. draw always returns 0, so this layer never asks its overlay for
 * another frame.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Bridge;

public class BrushCursorLayer implements OverlayLayer {
    private Paint gradientPaint;
    private Paint shadowPaint;
    private float radius;
    private float centerX, centerY;
    private float halfSize; // 1/2 shadow square size
    private float cornerRadius; // shadow square corners radius
    private float gradientStop;
    private int mode;

    public BrushCursorLayer(View view, int mode) {
        super();
        cornerRadius = Bridge.dpResourceToPixel(R.dimen.d8);
        halfSize = Bridge.dpResourceToPixel(R.dimen.brush_drawer_size) / 2f;
        // The centre is read only once, here; a view not yet laid out gives 0 and places the
        // cursor at its top-left corner.
        centerX = view.getWidth() / 2f;
        centerY = view.getHeight() / 2f;
        this.mode = mode;
    }

    private void updatePaints() {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.black_66));
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.pale_red));

        // Only mode 1 fills the circle with a radial gradient; other modes keep a flat pale red.
        if (mode == 1)
        {
            int gradientMiddleColor;
            // A negative stop selects the semi-transparent middle colour, and its absolute value
            // is used as the position.
            if (gradientStop < 0) {
                gradientStop = Math.abs(gradientStop);
                // semi transparent
                gradientMiddleColor = ContextCompat.getColor(QuasatroApplication.get(), R.color.pale_red_99);
            } else {
                // full red
                gradientMiddleColor = ContextCompat.getColor(QuasatroApplication.get(), R.color.pale_red);
            }

            final int[] color = {ContextCompat.getColor(QuasatroApplication.get(), R.color.pale_red),
                                 gradientMiddleColor,
                                 ContextCompat.getColor(QuasatroApplication.get(), android.R.color.transparent)};

            // Red at the centre, the middle colour at the gradientStop fraction of the radius, and
            // transparent at the edge. With stop 0.5 and radius 40, the middle colour sits 20 px
            // out; CLAMP keeps the edge colour beyond the radius.
            final float[] position = {0f, gradientStop, 1f};

            final RadialGradient redRadial = new RadialGradient(centerX, centerY, radius,
                                                                color, position, Shader.TileMode.CLAMP);
            gradientPaint.setDither(true);
            gradientPaint.setAntiAlias(true);
            gradientPaint.setShader(redRadial);
        }
    }

    @Override
    public int draw(Canvas canvas) {
        if (gradientPaint != null) {
            canvas.drawRoundRect(new RectF(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize), cornerRadius, cornerRadius, shadowPaint);
            canvas.drawCircle(centerX, centerY, radius, gradientPaint);
        }
        return 0;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        updatePaints();
    }

    public void setGradientStop(float stop) {
        this.gradientStop = stop;
        updatePaints();
    }
}
