// Stand-in for the screen renderer: composes the canvas with android.graphics into a Bitmap and draws it on the Window.
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

/**
 * Static drawing helpers built on android.graphics. Every Quad is in view pixels. Each path builds
 * an image-to-quad matrix with quadMatrix, adds an optional view-to-target matrix, and draws into
 * a Bitmap that is either the window's back buffer or a new export bitmap.
 */
public class Renderer
{
    /**
     * Longest side, in pixels, of the silhouette that is blurred for a shadow.
     */
    private static final int SHADOW_SIZE = 128;
    /**
     * Blur radius for shadowBlur 1, as a fraction of the silhouette's longest side.
     */
    private static final float SHADOW_BLUR_SCALE = 0.25f;
    /**
     * Opacity of the mask drawn over the layer in LayerDisplayMode.standard.
     */
    private static final int MASK_OVERLAY_ALPHA = 128;

    //===== API ===================================
    /**
     * Draws the canvas into the window. Quads are in view pixels, which are the window's pixels.
     */
    public static void renderCanvas(Canvas canvas, Window window, CanvasDisplayMode displayMode)
    {
        // Both window renderers hold the window's monitor while they fetch the back buffer, draw
        // into it and post it, so they cannot write into the same buffer at once.
        synchronized (window)
        {
            // An invalid window gets nothing: no drawing and no post.
            if (!window.isValid())
            {
                return;
            }

            Bitmap frame = window.backBuffer();
            // The identity matrix is used because view pixels are window pixels. The background is
            // left out only for standard_without_background, and maskOnly is always false here.
            compose(canvas, frame, new Matrix(), CanvasDisplayMode.standard_without_background != displayMode, false);
            window.post(frame);
        }
    }

    /**
     * Draws one layer with a mask in the layer's image pixels stretched over it. standard: the
     * layer, then the mask translucent on top. cut_preview: the layer's pixels where the mask is
     * opaque, weighted by the mask's alpha.
     */
    public static void renderLayer(Layer layer, Image mask, Window window, LayerDisplayMode displayMode)
    {
        synchronized (window)
        {
            if (!window.isValid())
            {
                return;
            }

            Bitmap frame = window.backBuffer();
            android.graphics.Canvas c = new android.graphics.Canvas(frame);
            // quadMatrix gives null for a degenerate quad. In that case nothing is drawn, but the
            // frame is still posted below.
            Matrix layerMatrix = quadMatrix(layer.image(), layer.quad(), null);
            // The mask is mapped by its own width and height onto the same quad, so a mask of a
            // different resolution still covers the layer exactly.
            Matrix maskMatrix = (null != mask) ? quadMatrix(mask, layer.quad(), null) : null;

            if (null != layerMatrix)
            {
                if (LayerDisplayMode.cut_preview == displayMode)
                {
                    // The offscreen layer confines the DST_IN step to the layer's own pixels.
                    // Without it, the mask would also scale the pixels already in the frame.
                    // restore composites the result back.
                    c.saveLayer(null, null, android.graphics.Canvas.ALL_SAVE_FLAG);
                    c.drawBitmap(layer.image().getBitmap(), layerMatrix, bitmapPaint());
                    if (null != maskMatrix)
                    {
                        Paint maskPaint = bitmapPaint();
                        // DST_IN keeps what is already drawn, scaled by the mask's alpha, so a
                        // mask pixel with alpha 0 erases the layer there.
                        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        c.drawBitmap(mask.getBitmap(), maskMatrix, maskPaint);
                    }
                    c.restore();
                }
                else
                {
                    c.drawBitmap(layer.image().getBitmap(), layerMatrix, bitmapPaint());
                    if (null != maskMatrix)
                    {
                        Paint maskPaint = bitmapPaint();
                        // An alpha of 128 out of 255 draws the mask at about half opacity over the
                        // layer.
                        maskPaint.setAlpha(MASK_OVERLAY_ALPHA);
                        c.drawBitmap(mask.getBitmap(), maskMatrix, maskPaint);
                    }
                }
            }

            window.post(frame);
        }
    }

    /**
     * Index of the topmost foreground whose quad contains viewPoint and whose image pixel there is
     * not fully transparent; -1 when there is none (the background or nothing was hit).
     */
    public static int layerAtPoint(Canvas canvas, PointF viewPoint)
    {
        // Layers are scanned from the last index down, which is the reverse of compose's drawing
        // order, so the layer drawn on top wins.
        for (int i = canvas.layersCount() - 1; i >= 0; i--)
        {
            ForegroundLayer layer = canvas.layerAtIndex(i);
            Image image = layer.image();
            Matrix toView = quadMatrix(image, layer.quad(), null);
            Matrix toImage = new Matrix();

            // A degenerate or non-invertible quad cannot be hit and is skipped.
            if (null == toView || !toView.invert(toImage))
            {
                continue;
            }

            // The view point is mapped back into image pixels. floor sends -0.5 to -1, which is
            // rejected, where a plain truncation would give 0 and count as a hit.
            float [] p = {viewPoint.x, viewPoint.y};
            toImage.mapPoints(p);
            int x = (int) Math.floor(p[0]);
            int y = (int) Math.floor(p[1]);
            Bitmap bitmap = image.getBitmap();

            // The bounds check has to come before getPixel, which only accepts coordinates inside
            // the bitmap.
            if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight() &&
                android.graphics.Color.alpha(bitmap.getPixel(x, y)) > 0)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * A new composite Bitmap of the area under the background's bounding rect, at about the
     * background image's resolution. Later changes to the canvas do not touch it.
     */
    public static Bitmap exportBitmap(Canvas canvas)
    {
        Image image = canvas.layer().image();
        RectF bounds = canvas.layer().boundingRect();
        // The scale makes the longer side of the bounding rect match the image's longer side. For
        // example, a 2000x1000 image with 1000x500 bounds gives scale 2 and a 2000x1000 result.
        float scale = Math.max(image.width(), image.height()) / Math.max(bounds.width(), bounds.height());

        // Math.max(1, …) keeps the bitmap at least 1x1 when the bounds are very thin.
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width() * scale)),
                                            Math.max(1, Math.round(bounds.height() * scale)),
                                            Bitmap.Config.ARGB_8888);
        Matrix viewToResult = new Matrix();
        // Translating first and then scaling sends (bounds.left, bounds.top) to (0,0) and
        // bounds.right to bounds.width() * scale, the result's right edge.
        viewToResult.setTranslate(-bounds.left, -bounds.top);
        viewToResult.postScale(scale, scale);
        compose(canvas, result, viewToResult, true, false);

        return result;
    }

    /**
     * The union of the foregrounds' alphas in the background image's pixels: white where a
     * foreground covers the background, transparent elsewhere. The mask is the alpha channel.
     */
    public static Image exportMask(Canvas canvas)
    {
        return exportInBackgroundPixels(canvas, true);
    }

    /**
     * The full composite in the background image's pixels and size.
     */
    public static Image exportImage(Canvas canvas)
    {
        return exportInBackgroundPixels(canvas, false);
    }

    //===== COMPOSITION ===========================
    private static Image exportInBackgroundPixels(Canvas canvas, boolean maskOnly)
    {
        Layer background = canvas.layer();
        Image image = background.image();
        // The width and height are truncated to whole pixels.
        Bitmap result = Bitmap.createBitmap((int) image.width(), (int) image.height(), Bitmap.Config.ARGB_8888);
        Matrix toView = quadMatrix(image, background.quad(), null);
        Matrix viewToResult = new Matrix();

        // The inverse of the image-to-view matrix takes view pixels to the background image's
        // pixels, so the background lands one-to-one on the result. If there is no inverse, a
        // transparent image of that size is returned.
        if (null != toView && toView.invert(viewToResult))
        {
            compose(canvas, result, viewToResult, true, maskOnly);
        }

        return new Image(result);
    }

    /**
     * Draws the canvas into target, which is cleared first. viewToTarget maps view pixels (the
     * space of every quad) to target pixels. maskOnly draws the foregrounds' silhouettes in white
     * and nothing else.
     */
    private static void compose(Canvas canvas, Bitmap target, Matrix viewToTarget, boolean withBackground, boolean maskOnly)
    {
        // Clearing to transparent is needed because window back buffers may still hold an earlier
        // frame.
        target.eraseColor(0);
        android.graphics.Canvas c = new android.graphics.Canvas(target);
        Layer background = canvas.layer();

        // maskOnly skips the background, so the mask holds only the foreground silhouettes.
        if (withBackground && !maskOnly && null != background && null != background.image())
        {
            Matrix matrix = quadMatrix(background.image(), background.quad(), viewToTarget);
            if (null != matrix)
            {
                c.drawBitmap(background.image().getBitmap(), matrix, bitmapPaint());

                // Only the background is drawn so far, so SRC_ATOP tints exactly its pixels.
                if (canvas.hasBackgroundMask())
                {
                    c.drawColor(toArgb(canvas.getBackgroundMaskColor()), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // Layers are drawn from index 0 upward, so each later layer goes over the earlier ones.
        for (int i = 0; i < canvas.layersCount(); i++)
        {
            ForegroundLayer layer = canvas.layerAtIndex(i);
            Image image = layer.image();
            Matrix matrix = (null != image) ? quadMatrix(image, layer.quad(), viewToTarget) : null;

            if (null == matrix)
            {
                continue;
            }

            if (maskOnly)
            {
                Paint paint = bitmapPaint();
                // SRC_IN with white replaces every colour and keeps the alpha. Overlapping
                // silhouettes add up under the default SRC_OVER, which gives their union.
                paint.setColorFilter(new PorterDuffColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.SRC_IN));
                c.drawBitmap(image.getBitmap(), matrix, paint);
                continue;
            }

            // The shadow is drawn before its layer, so the layer covers it.
            if (layer.hasShadow())
            {
                drawShadow(c, layer, viewToTarget);
            }

            Paint paint = bitmapPaint();
            // The alpha is clamped to 0..1 and scaled to 0..255. For example, 0.5 becomes
            // Math.round(127.5) = 128, and 1.3 becomes 255.
            paint.setAlpha(Math.round(Math.max(0, Math.min(1, layer.alpha())) * 255));
            setBlend(paint, layer.blend());

            Image blendMask = layer.blendMask();
            // The blend mask is stretched over the layer's own quad, like the layer image.
            Matrix maskMatrix = (null != blendMask) ? quadMatrix(blendMask, layer.quad(), viewToTarget) : null;

            if (null == maskMatrix)
            {
                c.drawBitmap(image.getBitmap(), matrix, paint);
            }
            else
            {
                // The layer is masked in its own buffer, which is then blended with the paint's
                // mode and alpha.
                c.saveLayer(null, paint, android.graphics.Canvas.ALL_SAVE_FLAG);
                // Inside the saved layer, the image and the mask use plain paints. The layer's
                // alpha and blend mode are applied once, by the saveLayer paint, on restore.
                c.drawBitmap(image.getBitmap(), matrix, bitmapPaint());
                Paint maskPaint = bitmapPaint();
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                c.drawBitmap(blendMask.getBitmap(), maskMatrix, maskPaint);
                c.restore();
            }
        }
    }

    /**
     * The layer's silhouette in black, blurred on a small copy, projected into the shadow quad at
     * the shadow alpha.
     */
    private static void drawShadow(android.graphics.Canvas c, ForegroundLayer layer, Matrix viewToTarget)
    {
        Bitmap source = layer.image().getBitmap();
        // The silhouette is shrunk so its longer side is at most SHADOW_SIZE and is never
        // enlarged. For example, a 512x256 source gives scale 0.25 and a 128x64 silhouette, while
        // a 100x50 source stays 100x50.
        float scale = Math.min(1f, SHADOW_SIZE / (float) Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        // The radius grows with the silhouette's longer side. For a 128x64 silhouette, shadowBlur
        // 1 gives 0.25 * 128 = 32, so pad is 96. A negative blur is treated as 0.
        int radius = Math.round(Math.max(0, layer.shadowBlur()) * SHADOW_BLUR_SCALE * Math.max(w, h));
        // Three box passes spread the silhouette by up to three radii.
        int pad = 3 * radius;

        // The transparent margin gives the blur room to spread without being clipped at the
        // bitmap's edges.
        Bitmap silhouette = Bitmap.createBitmap(w + 2 * pad, h + 2 * pad, Bitmap.Config.ARGB_8888);
        Paint black = bitmapPaint();
        black.setColorFilter(new PorterDuffColorFilter(android.graphics.Color.BLACK, PorterDuff.Mode.SRC_IN));
        // The whole source is scaled into the inner w x h rectangle, inside the margin.
        new android.graphics.Canvas(silhouette).drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                                                           new RectF(pad, pad, pad + w, pad + h), black);
        if (radius > 0)
        {
            blurAlpha(silhouette, radius);
        }

        Quad quad = layer.shadowQuad();
        Matrix matrix = new Matrix();
        // Only the inner rectangle is mapped onto the shadow quad, with the same corner order as
        // quadMatrix. The blurred margin therefore extends past the quad in proportion.
        float l = pad;
        float t = pad;
        float r = pad + w;
        float b = pad + h;
        // A degenerate shadow quad draws no shadow.
        if (!matrix.setPolyToPoly(new float[] {l, t, l, b, r, b, r, t}, 0, corners(quad), 0, 4))
        {
            return;
        }
        // postConcat applies viewToTarget after the quad mapping, taking the shadow from view
        // pixels to target pixels.
        matrix.postConcat(viewToTarget);

        Paint paint = bitmapPaint();
        // The shadow alpha is clamped and scaled the same way as the layer's alpha.
        paint.setAlpha(Math.round(Math.max(0, Math.min(1, layer.shadowAlpha())) * 255));
        c.drawBitmap(silhouette, matrix, paint);
    }

    /**
     * Three horizontal and vertical box passes over the alpha channel; the colour stays black.
     */
    private static void blurAlpha(Bitmap bitmap, int radius)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int [] pixels = new int[w * h];
        // A row stride of w packs the rows one after another, so pixel (x, y) sits at y * w + x.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int [] a = new int[w * h];
        int [] tmp = new int[w * h];
        for (int i = 0; i < a.length; i++)
        {
            // The unsigned shift takes the top byte, which is the alpha, as 0..255 without sign
            // extension.
            a[i] = pixels[i] >>> 24;
        }

        // Three box passes in a row approximate a Gaussian blur.
        for (int pass = 0; pass < 3; pass++)
        {
            for (int y = 0; y < h; y++)
            {
                // The horizontal pass reads a and writes tmp. The vertical pass reads tmp and
                // writes back into a, so a holds the result after every pass.
                boxLine(a, tmp, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++)
            {
                boxLine(tmp, a, x, w, h, radius);
            }
        }

        for (int i = 0; i < a.length; i++)
        {
            // Only the alpha is put back, and the RGB channels are 0. Since each average stays
            // within 0..255, the shift cannot spill.
            pixels[i] = a[i] << 24;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Box average of one line of len values starting at start, step apart; values outside the
     * line count as 0.
     */
    private static void boxLine(int [] in, int [] out, int start, int step, int len, int radius)
    {
        // div stays at the full window width even at the ends of the line, so the missing outside
        // values count as 0 and the edges fade. For example, with radius 1 the first output is
        // (in[0] + in[1]) / 3.
        int div = 2 * radius + 1;
        int sum = 0;

        // The sum is primed with elements 0..radius, which is the window centred on index 0.
        for (int i = 0; i <= radius && i < len; i++)
        {
            sum += in[start + i * step];
        }

        for (int i = 0; i < len; i++)
        {
            // Integer division rounds down, so each pass can lose up to one alpha step.
            out[start + i * step] = sum / div;

            // The window slides by one: the element at i+radius+1 enters and the one at i-radius
            // leaves, so the next sum covers i+1-radius..i+1+radius.
            int add = i + radius + 1;
            if (add < len)
            {
                sum += in[start + add * step];
            }
            int remove = i - radius;
            if (remove >= 0)
            {
                sum -= in[start + remove * step];
            }
        }
    }

    //===== HELPERS ===============================
    /**
     * Maps the image's pixels onto the quad (ll = pixel (0,0), tl = (0,h), tr = (w,h),
     * lr = (w,0)), then through post when it is not null. Null when the quad is degenerate.
     */
    private static Matrix quadMatrix(Image image, Quad quad, Matrix post)
    {
        float w = image.width();
        float h = image.height();
        Matrix matrix = new Matrix();

        // With four point pairs, setPolyToPoly builds a perspective mapping. It returns false when
        // the points give no usable matrix, for example when corners coincide.
        if (!matrix.setPolyToPoly(new float[] {0, 0, 0, h, w, h, w, 0}, 0, corners(quad), 0, 4))
        {
            return null;
        }
        if (null != post)
        {
            matrix.postConcat(post);
        }

        return matrix;
    }

    private static float [] corners(Quad quad)
    {
        // The ll, tl, tr, lr order has to match the source arrays in quadMatrix and drawShadow,
        // point for point.
        return new float[] {quad.ll().x, quad.ll().y, quad.tl().x, quad.tl().y,
                            quad.tr().x, quad.tr().y, quad.lr().x, quad.lr().y};
    }

    private static Paint bitmapPaint()
    {
        // Bitmap filtering smooths scaled drawing. A new Paint on every call keeps one caller's
        // alpha, xfermode or filter from reaching another draw.
        return new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private static int toArgb(Color color)
    {
        // Each component is taken as 0..1 and scaled to 0..255. Color.argb takes alpha first.
        return android.graphics.Color.argb(Math.round(color.getA() * 255), Math.round(color.getR() * 255),
                                           Math.round(color.getG() * 255), Math.round(color.getB() * 255));
    }

    private static void setBlend(Paint paint, BlendMode blend)
    {
        // Paint.setBlendMode only exists from API 29 on. Older systems fall back to the PorterDuff
        // table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            paint.setBlendMode(toBlendMode(blend));
        }
        else
        {
            paint.setXfermode(new PorterDuffXfermode(toPorterDuff(blend)));
        }
    }

    /**
     * plus_darker has no counterpart and uses MULTIPLY; plus_lighter is PLUS.
     */
    private static android.graphics.BlendMode toBlendMode(BlendMode blend)
    {
        switch (blend)
        {
            case darken:        return android.graphics.BlendMode.DARKEN;
            case plus_darker:   return android.graphics.BlendMode.MULTIPLY;
            case multiply:      return android.graphics.BlendMode.MULTIPLY;
            case color_burn:    return android.graphics.BlendMode.COLOR_BURN;
            case lighten:       return android.graphics.BlendMode.LIGHTEN;
            case plus_lighter:  return android.graphics.BlendMode.PLUS;
            case screen:        return android.graphics.BlendMode.SCREEN;
            case color_dodge:   return android.graphics.BlendMode.COLOR_DODGE;
            case overlay:       return android.graphics.BlendMode.OVERLAY;
            case soft_light:    return android.graphics.BlendMode.SOFT_LIGHT;
            case hard_light:    return android.graphics.BlendMode.HARD_LIGHT;
            case difference:    return android.graphics.BlendMode.DIFFERENCE;
            // normal, and any mode not listed, draws as plain SRC_OVER.
            default:            return android.graphics.BlendMode.SRC_OVER;
        }
    }

    /**
     * Before API 29 only a few separable modes exist. PorterDuff MULTIPLY also multiplies the
     * alphas, which would clear the backdrop around a cut-out, so DARKEN stands in for the darkening
     * modes; the light modes map to SCREEN or OVERLAY, and difference has no counterpart.
     */
    private static PorterDuff.Mode toPorterDuff(BlendMode blend)
    {
        switch (blend)
        {
            case darken:
            case plus_darker:
            case multiply:
            case color_burn:    return PorterDuff.Mode.DARKEN;
            case lighten:       return PorterDuff.Mode.LIGHTEN;
            // ADD sums the colours, in the same way as PLUS on newer systems.
            case plus_lighter:  return PorterDuff.Mode.ADD;
            case screen:
            case color_dodge:   return PorterDuff.Mode.SCREEN;
            case overlay:
            case soft_light:
            case hard_light:    return PorterDuff.Mode.OVERLAY;
            // difference and normal end here and draw with no blending effect.
            default:            return PorterDuff.Mode.SRC_OVER;
        }
    }
}
