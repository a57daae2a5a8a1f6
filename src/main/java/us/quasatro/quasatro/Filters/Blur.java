/*
 * Blurs a whole image with a chain of box blurs that runs across the rows and then down the
 * columns. process takes the radius through getParams, reads the source pixels and hands them to
 * blurPixels. blurPixels gets three box radii from boxRadii once per call and runs box3 over every
 * row and then every column, and boxPass does the running sums. The params field is only read and
 * written under the object lock, so process gets one consistent radius even while another thread
 * changes it.
 */
package us.quasatro.quasatro.Filters;

import android.os.Bundle;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Filters.Values.BasicValueType;
import us.quasatro.quasatro.Filters.Values.BlurValues;

/**
 * Whole-image blur. Three box passes per direction approximate a Gaussian with sigma = radius / 2,
 * in time independent of the radius. Colours are blurred premultiplied, and each pixel keeps the
 * source alpha. Radius 0 gives an unchanged copy.
 */
public class Blur extends BasicFilter
{
    /**
     * Guarded by this object's lock; process reads it only through getParams.
     */
    private BlurValues params = new BlurValues();

    //===== CONSTRUCTOR ===========================
    public Blur(Image image, Bundle bundle)
    {
        super(image, bundle);
    }

    //===== PARAMS ================================
    @Override
    public synchronized void setParams(BasicValueType params)
    {
        // A value object of another type fails the cast with ClassCastException, and null fails on
        // copy with a NullPointerException.
        this.params = ((BlurValues) params).copy();
    }

    @Override
    public synchronized BlurValues getParams()
    {
        return params.copy();
    }

    @Override
    public synchronized boolean isTrivial()
    {
        // Any non-positive radius counts as no effect, the same test blurPixels uses for its early
        // return.
        return params.getRadius() <= 0;
    }

    /**
     * The blur tools scale their slider to the radius themselves; this returns the radius.
     */
    @Override
    public synchronized int getActiveSliderValue(int idx)
    {
        return params.getRadius();
    }

    @Override
    public synchronized String toString()
    {
        return "Blur(radius=" + params.getRadius() + ")";
    }

    //===== PROCESS ===============================
    @Override
    public Image process()
    {
        // Read once, so the whole blur uses one radius even if setParams runs meanwhile.
        int radius = getParams().getRadius();
        Image source = FilterPixels.source(coreHandle);
        int w = source.getBitmap().getWidth();
        int h = source.getBitmap().getHeight();
        int[] pixels = FilterPixels.read(source.getBitmap());
        return FilterPixels.toImage(blurPixels(pixels, w, h, radius), w, h);
    }

    //===== BLUR ==================================
    /**
     * Returns a blurred copy of the packed ARGB pixels (or the array itself for radius 0).
     */
    static int[] blurPixels(int[] src, int w, int h, int radius)
    {
        // In these cases the input array itself is returned, not a new one; the loops below rely
        // on w and h being positive.
        if (radius <= 0 || w == 0 || h == 0)
        {
            return src;
        }
        // For radius 10, sigma is 5 and the three box radii are 4, 4 and 5.
        int[] boxes = boxRadii(radius / 2.0, 3);

        // When every pixel is opaque, premultiplying is skipped and the alpha channel is never
        // blurred, which saves a quarter of the passes.
        boolean hasAlpha = false;
        for (int p : src)
        {
            if ((p >>> 24) != 0xff)
            {
                hasAlpha = true;
                break;
            }
        }

        // Line buffers sized for the longer side are reused for both the rows and the columns.
        int n = Math.max(w, h);
        float[] a = new float[n];
        float[] r = new float[n];
        float[] g = new float[n];
        float[] b = new float[n];
        float[] tmp = new float[n];
        // Holds the horizontally blurred image as packed bytes, so colours are rounded to whole
        // values between the two directions.
        int[] out = new int[w * h];

        // Horizontal passes: src rows -> out (premultiplied, blurred alpha kept in the alpha byte).
        for (int y = 0; y < h; y++)
        {
            int offset = y * w;
            for (int x = 0; x < w; x++)
            {
                int p = src[offset + x];
                float pa = p >>> 24;
                // Premultiplying stops the colour of transparent pixels from bleeding into their
                // neighbours; a pixel with alpha 128 and red 255 enters the blur with red about
                // 128.
                float f = hasAlpha ? pa / 255f : 1f;
                a[x] = pa;
                r[x] = ((p >> 16) & 0xff) * f;
                g[x] = ((p >> 8) & 0xff) * f;
                b[x] = (p & 0xff) * f;
            }
            if (hasAlpha)
            {
                box3(a, tmp, w, boxes);
            }
            box3(r, tmp, w, boxes);
            box3(g, tmp, w, boxes);
            box3(b, tmp, w, boxes);
            for (int x = 0; x < w; x++)
            {
                out[offset + x] = (FilterPixels.clamp255(a[x]) << 24) | (FilterPixels.clamp255(r[x]) << 16)
                        | (FilterPixels.clamp255(g[x]) << 8) | FilterPixels.clamp255(b[x]);
            }
        }

        // Vertical passes on the columns of out, then back to straight colour with the source alpha.
        for (int x = 0; x < w; x++)
        {
            // i steps down column x with a stride of w.
            for (int y = 0, i = x; y < h; y++, i += w)
            {
                int p = out[i];
                a[y] = p >>> 24;
                r[y] = (p >> 16) & 0xff;
                g[y] = (p >> 8) & 0xff;
                b[y] = p & 0xff;
            }
            if (hasAlpha)
            {
                box3(a, tmp, h, boxes);
            }
            box3(r, tmp, h, boxes);
            box3(g, tmp, h, boxes);
            box3(b, tmp, h, boxes);
            for (int y = 0, i = x; y < h; y++, i += w)
            {
                float f = 1f;
                if (hasAlpha)
                {
                    // Dividing by the blurred alpha undoes the premultiplication; where that alpha
                    // is below 0.5, the colour becomes black instead of being divided by a
                    // near-zero value.
                    f = a[y] > 0.5f ? 255f / a[y] : 0f;
                }
                out[i] = (src[i] & 0xff000000) | (FilterPixels.clamp255(r[y] * f) << 16)
                        | (FilterPixels.clamp255(g[y] * f) << 8) | FilterPixels.clamp255(b[y] * f);
            }
        }
        return out;
    }

    /**
     * Box radii for n successive box blurs that together approximate a Gaussian of this sigma.
     */
    private static int[] boxRadii(double sigma, int n)
    {
        double wIdeal = Math.sqrt((12.0 * sigma * sigma / n) + 1.0);
        int wl = (int) Math.floor(wIdeal);
        if (wl % 2 == 0)
        {
            wl--;
        }
        int wu = wl + 2;
        // mIdeal is how many of the n boxes use the smaller width wl; the rest use wl + 2.
        double mIdeal = (12.0 * sigma * sigma - n * wl * wl - 4.0 * n * wl - 3.0 * n) / (-4.0 * wl - 4.0);
        long m = Math.round(mIdeal);
        int[] radii = new int[n];
        for (int i = 0; i < n; i++)
        {
            // A box of width 2k+1 has radius k. For radius 1, sigma 0.5 gives width 1 for all
            // three boxes, so the radii are 0, 0 and 0 until the line below raises the last one to
            // 1.
            radii[i] = ((i < m ? wl : wu) - 1) / 2;
        }
        // The smallest radii would round to no blur at all; keep at least one 3-pixel box.
        radii[n - 1] = Math.max(1, radii[n - 1]);
        return radii;
    }

    /**
     * Runs the box passes over line[0..len) in place; tmp is scratch of at least len.
     */
    private static void box3(float[] line, float[] tmp, int len, int[] radii)
    {
        // boxPass needs separate input and output arrays because its running sum reads inputs
        // behind the position it writes, so each pass writes tmp and is copied back.
        for (int radius : radii)
        {
            boxPass(line, tmp, len, radius);
            System.arraycopy(tmp, 0, line, 0, len);
        }
    }

    /**
     * One running-sum box blur with edge pixels repeated beyond the ends.
     */
    private static void boxPass(float[] in, float[] out, int len, int radius)
    {
        // Radius 0 is a plain copy; boxRadii produces it for small sigma.
        if (radius <= 0)
        {
            System.arraycopy(in, 0, out, 0, len);
            return;
        }
        int last = len - 1;
        double inv = 1.0 / (2 * radius + 1);
        // The window for pixel 0 holds radius + 1 copies of in[0] (the edge repeated), then
        // in[1..radius], with indices clamped to the last pixel on short lines.
        double sum = (radius + 1) * (double) in[0];
        for (int j = 1; j <= radius; j++)
        {
            sum += in[Math.min(j, last)];
        }
        for (int i = 0; i < len; i++)
        {
            out[i] = (float) (sum * inv);
            // Slides the window one step: adds the pixel entering on the right and drops the one
            // leaving on the left, both clamped to the line. For radius 1 and the input 0, 3, 6,
            // the output is 1, 3, 5.
            sum += in[Math.min(i + radius + 1, last)] - in[Math.max(i - radius, 0)];
        }
    }
}
