/*
 * Turns a subject mask into a gray map of effect strength. getMask shrinks the mask so its longer
 * side is at most WORK_SIZE, marks the subject pixels as distance 0, fills in the other distances
 * with chamfer and maps each distance through a smoothstep falloff to a byte. When there is no
 * subject to measure from, it uses the plain distance from the image centre instead. The result is
 * scaled back to the mask's full size, and the class keeps no state and cannot be instantiated.
 */
package us.quasatro.quasatro.Filters;

import android.graphics.Bitmap;

import us.quasatro.quasatro.Canvas.Image;

/**
 * Builds the effect-strength masks of MaskBlur and MaskGray from the subject mask of a canvas.
 */
public class DistanceTransform
{
    /**
     * Longest side of the grid the distances are computed on; the result is scaled back up.
     */
    private static final int WORK_SIZE = 512;

    /**
     * Upper bound of the variant; variant 10 gives the widest falloff.
     */
    private static final int MAX_VARIANT = 10;

    /**
     * Cost of one diagonal step, so a chain of diagonal steps comes close to its straight-line
     * length.
     */
    private static final float DIAGONAL_STEP = (float) Math.sqrt(2.0);

    private DistanceTransform()
    {
    }

    //===== MASK ==================================
    /**
     * Returns an opaque gray image of the mask's size whose red channel is the effect strength
     * (0 = untouched, 255 = full effect). The subject is where the mask's alpha is at least one
     * half; the strength grows with the (two-pass chamfer) distance from it, over a falloff width
     * that grows with the variant (clamped to 0..10). Without layers, or with an empty mask, the
     * distance is measured from the image centre around a small untouched centre disc.
     */
    public static Image getMask(Image mask, boolean hasLayers, int variant)
    {
        Bitmap full = mask.getBitmap();
        int fullW = full.getWidth();
        int fullH = full.getHeight();
        // Never enlarges: a 2048x1536 mask is worked at 512x384, while a 300x200 mask stays as it
        // is.
        float scale = Math.min(1.0f, WORK_SIZE / (float) Math.max(fullW, fullH));
        // The max keeps very thin masks from shrinking to nothing; in a 4000x3 mask the height
        // would otherwise round to 0.
        int w = Math.max(1, Math.round(fullW * scale));
        int h = Math.max(1, Math.round(fullH * scale));
        boolean scaled = w != fullW || h != fullH;
        Bitmap work = scaled ? Bitmap.createScaledBitmap(full, w, h, true) : full;

        int[] pixels = FilterPixels.read(work);
        float[] distance = new float[w * h];
        // Measured on the working grid, so the distances and the falloff width below scale
        // together with the image.
        float halfDiagonal = 0.5f * (float) Math.sqrt((double) w * w + (double) h * h);
        float inner = 0.0f;

        boolean hasSubject = false;
        if (hasLayers)
        {
            for (int i = 0; i < pixels.length; i++)
            {
                // Alpha of 128 and above counts as subject.
                if ((pixels[i] >>> 24) >= 128)
                {
                    distance[i] = 0.0f;
                    hasSubject = true;
                }
                else
                {
                    // Float.MAX_VALUE plus a step still rounds to Float.MAX_VALUE, so cells that
                    // are not yet reached never overflow to infinity in chamfer.
                    distance[i] = Float.MAX_VALUE;
                }
            }
        }

        if (hasSubject)
        {
            // chamfer needs at least one zero to start from, and hasSubject guarantees one.
            chamfer(distance, w, h);
        }
        else
        {
            float cx = (w - 1) / 2.0f;
            float cy = (h - 1) / 2.0f;
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    distance[y * w + x] = (float) Math.hypot(x - cx, y - cy);
                }
            }
            // Pixels within a fifth of the half diagonal from the centre get strength 0.
            inner = 0.2f * halfDiagonal;
        }

        int v = Math.max(0, Math.min(MAX_VARIANT, variant));
        // Variant 0 fades over 4% of the half diagonal and variant 10 over 74%. On a 512x384 grid
        // the half diagonal is 320, so variant 5 fades over 124.8 pixels, and a pixel 62.4 away
        // gets t = 0.5, which the smoothstep keeps at 0.5, a strength of about 128.
        float width = halfDiagonal * (0.04f + 0.07f * v);

        for (int i = 0; i < pixels.length; i++)
        {
            float t = (distance[i] - inner) / width;
            t = t < 0.0f ? 0.0f : (t > 1.0f ? 1.0f : t);
            // Smoothstep, so the effect starts and ends softly.
            t = t * t * (3.0f - 2.0f * t);
            int m = FilterPixels.clamp255(t * 255.0f);
            pixels[i] = 0xff000000 | (m << 16) | (m << 8) | m;
        }

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        if (scaled)
        {
            // Filtering on the upscale softens the blockiness of the coarser grid.
            result = Bitmap.createScaledBitmap(result, fullW, fullH, true);
        }
        return new Image(result);
    }

    //===== CHAMFER ===============================
    /**
     * Two-pass chamfer distance (steps 1 and sqrt 2) in place: 0 on the subject, distance elsewhere.
     */
    private static void chamfer(float[] d, int w, int h)
    {
        // Forward pass: each pixel takes the smallest of its own value and its left, upper,
        // upper-left and upper-right neighbours plus the step, all of which are already final for
        // this pass.
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int i = y * w + x;
                float v = d[i];
                if (v == 0.0f)
                {
                    // Subject pixels stay 0.
                    continue;
                }
                if (x > 0)
                {
                    v = Math.min(v, d[i - 1] + 1.0f);
                }
                if (y > 0)
                {
                    v = Math.min(v, d[i - w] + 1.0f);
                    if (x > 0)
                    {
                        v = Math.min(v, d[i - w - 1] + DIAGONAL_STEP);
                    }
                    if (x < w - 1)
                    {
                        v = Math.min(v, d[i - w + 1] + DIAGONAL_STEP);
                    }
                }
                d[i] = v;
            }
        }
        // The backward pass carries distances from the right and from below, which the forward
        // order cannot reach. With a lone subject pixel at (0,0), pixel (1,1) gets about 1.414 and
        // pixel (2,1) about 2.414, where the straight-line distance is about 2.236.
        for (int y = h - 1; y >= 0; y--)
        {
            for (int x = w - 1; x >= 0; x--)
            {
                int i = y * w + x;
                float v = d[i];
                if (v == 0.0f)
                {
                    continue;
                }
                if (x < w - 1)
                {
                    v = Math.min(v, d[i + 1] + 1.0f);
                }
                if (y < h - 1)
                {
                    v = Math.min(v, d[i + w] + 1.0f);
                    if (x < w - 1)
                    {
                        v = Math.min(v, d[i + w + 1] + DIAGONAL_STEP);
                    }
                    if (x > 0)
                    {
                        v = Math.min(v, d[i + w - 1] + DIAGONAL_STEP);
                    }
                }
                d[i] = v;
            }
        }
    }
}
