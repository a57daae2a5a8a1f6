/*
 * Desaturation filter. process snapshots the magnitude under the object lock, reads the source
 * registered under coreHandle into an int array, grays it in place through grayPixels and wraps
 * the result as a new Image. grayPixels is static and shared with MaskGray, which grays into a
 * separate array so that it can mask-blend afterwards.
 */
package us.quasatro.quasatro.Filters;

import android.os.Bundle;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Filters.Values.BasicValueType;
import us.quasatro.quasatro.Filters.Values.GrayValues;

/**
 * Desaturation: out = lerp(rgb, luma(rgb), magnitude), alpha kept. Magnitude 0 gives a copy.
 */
public class Gray extends BasicFilter
{
    /**
     * Replaced as a whole under the lock and handed out only as copies, so no caller can change
     * the values that a running process reads.
     */
    private GrayValues params = new GrayValues();

    //===== CONSTRUCTOR ===========================
    public Gray(Image image, Bundle bundle)
    {
        super(image, bundle);
    }

    //===== PARAMS ================================
    @Override
    public synchronized void setParams(BasicValueType params)
    {
        // The cast throws ClassCastException for any parameter type other than GrayValues.
        this.params = ((GrayValues) params).copy();
    }

    @Override
    public synchronized GrayValues getParams()
    {
        return params.copy();
    }

    @Override
    public synchronized boolean isTrivial()
    {
        // GrayValues clamps the magnitude to 0..1, so this is true exactly at 0; CanvasFilterTask
        // skips trivial filters.
        return params.getMagnitude() <= 0.0f;
    }

    /**
     * The gray tools have one slider, 0..100 for magnitude 0..1.
     */
    @Override
    public synchronized int getActiveSliderValue(int idx)
    {
        // idx is ignored; for example, magnitude 0.374 gives 37.
        return Math.round(params.getMagnitude() * 100.0f);
    }

    @Override
    public synchronized String toString()
    {
        return "Gray(magnitude=" + params.getMagnitude() + ")";
    }

    //===== PROCESS ===============================
    @Override
    public Image process()
    {
        // getParams locks and copies, so the slow pixel work below runs without holding the lock.
        float magnitude = getParams().getMagnitude();
        Image source = FilterPixels.source(coreHandle);
        int w = source.getBitmap().getWidth();
        int h = source.getBitmap().getHeight();
        int[] pixels = FilterPixels.read(source.getBitmap());
        // Source and destination are the same array here; that works because each pixel is read
        // before its slot is written.
        grayPixels(pixels, pixels, magnitude);
        return FilterPixels.toImage(pixels, w, h);
    }

    //===== GRAY ==================================
    /**
     * Writes the gray version of src into dst (which may be src).
     */
    static void grayPixels(int[] src, int[] dst, float magnitude)
    {
        // Magnitude 0 skips the math; an in-place call then has nothing left to do.
        if (magnitude <= 0.0f)
        {
            if (dst != src)
            {
                System.arraycopy(src, 0, dst, 0, src.length);
            }
            return;
        }
        for (int i = 0; i < src.length; i++)
        {
            int p = src[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            // Example at magnitude 0.5: pixel 200, 100, 0 has luma 118.5 and becomes 159, 109, 59.
            float l = FilterPixels.luma(r, g, b);
            dst[i] = (p & 0xff000000)
                    | (FilterPixels.clamp255(r + (l - r) * magnitude) << 16)
                    | (FilterPixels.clamp255(g + (l - g) * magnitude) << 8)
                    | FilterPixels.clamp255(b + (l - b) * magnitude);
        }
    }
}
