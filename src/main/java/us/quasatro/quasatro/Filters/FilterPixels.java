/*
 * Static pixel helpers for the filters. An Image's bitmap is read into one row-major int array
 * (index y * w + x, packed 0xAARRGGBB), a filter edits that array, and toImage wraps the result in
 * a fresh ARGB_8888 bitmap. For the masked filters, blendThroughMask sits between those two steps
 * and mixes the unfiltered and filtered arrays pixel by pixel.
 */
package us.quasatro.quasatro.Filters;

import android.graphics.Bitmap;

import us.quasatro.quasatro.Base.Handles;
import us.quasatro.quasatro.Canvas.Image;

/**
 * Pixel helpers shared by the filters: reading an Image into packed ARGB ints, wrapping packed
 * ints in a new Image, luma, and blending an effect over the source through a mask image.
 */
final class FilterPixels
{
    /**
     * Holds only static members; no instances are made.
     */
    private FilterPixels()
    {
    }

    //===== SOURCE ================================
    /**
     * BasicFilter.init registers the source image itself under the filter's handle.
     */
    static Image source(long filterHandle)
    {
        // The cast throws ClassCastException if the handle maps to something other than an Image.
        return (Image) Handles.get(filterHandle);
    }

    //===== PIXELS ================================
    static int[] read(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Stride w with offset 0 packs the rows back to back, which is the indexing every loop
        // over these arrays relies on.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    static Image toImage(int[] pixels, int w, int h)
    {
        // Always a new mutable bitmap, so the returned Image never shares pixels with the source.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return new Image(bitmap);
    }

    static int clamp255(float v)
    {
        // Adding 0.5 before the cast rounds halves up for positive values: 254.6 gives 255, while
        // 300 clamps to 255 and -3 clamps to 0.
        int i = (int) (v + 0.5f);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    /**
     * Rec. 601 luma of 0..255 channels.
     */
    static float luma(int r, int g, int b)
    {
        // The weights sum to 1, so channels in 0..255 give a luma in 0..255, and white stays at
        // about 255.
        return 0.299f * r + 0.587f * g + 0.114f * b;
    }

    //===== MASK ==================================
    /**
     * Returns the mask bitmap at w x h, scaling it when the sizes differ.
     */
    static Bitmap maskAtSize(Image mask, int w, int h)
    {
        Bitmap bitmap = mask.getBitmap();
        if (bitmap.getWidth() == w && bitmap.getHeight() == h)
        {
            // The mask's own bitmap is returned here rather than a copy, so callers must only read
            // it.
            return bitmap;
        }
        // The true flag asks for filtered scaling, so a resized mask keeps smooth in-between
        // values instead of hard steps.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * effect[i] = lerp(source[i], effect[i], m), where m is the red channel of the mask (0..255 for
     * 0..1). The source alpha is kept. A null mask keeps the effect everywhere.
     */
    static void blendThroughMask(int[] source, int[] effect, Image mask, int w, int h)
    {
        if (mask == null)
        {
            return;
        }
        Bitmap maskBitmap = maskAtSize(mask, w, h);
        // One row buffer is reused for the whole mask, so the mask never needs a w * h array of
        // its own.
        int[] row = new int[w];
        for (int y = 0; y < h; y++)
        {
            maskBitmap.getPixels(row, 0, w, 0, y, w, 1);
            int offset = y * w;
            for (int x = 0; x < w; x++)
            {
                // Only the red channel is read; a gray mask carries the same value in all three
                // channels.
                int m = (row[x] >> 16) & 0xff;
                int i = offset + x;
                int s = source[i];
                if (m == 0)
                {
                    // Fully masked out: the source pixel, alpha included, replaces the effect.
                    effect[i] = s;
                    continue;
                }
                int e = effect[i];
                if (m == 255)
                {
                    // Fully masked in: the effect colour with the source alpha.
                    effect[i] = (s & 0xff000000) | (e & 0x00ffffff);
                    continue;
                }
                int sr = (s >> 16) & 0xff, sg = (s >> 8) & 0xff, sb = s & 0xff;
                int er = (e >> 16) & 0xff, eg = (e >> 8) & 0xff, eb = e & 0xff;
                // Integer lerp with +127 for rounding: sr 100, er 200, m 128 gives 100 + 12927 /
                // 255 = 150. Results stay between the two inputs, so no clamping is needed.
                int r = sr + ((er - sr) * m + 127) / 255;
                int g = sg + ((eg - sg) * m + 127) / 255;
                int b = sb + ((eb - sb) * m + 127) / 255;
                effect[i] = (s & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
    }
}
