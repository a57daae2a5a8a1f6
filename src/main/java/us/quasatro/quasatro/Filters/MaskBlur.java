/*
 * Masked blur built on Blur. process copies the radius and mask under the lock, blurs the source
 * pixels with Blur's blurPixels, then lets blendThroughMask pull each pixel back toward the sharp
 * source by the mask value before wrapping the result.
 */
package us.quasatro.quasatro.Filters;

import android.os.Bundle;

import us.quasatro.quasatro.Canvas.Image;

/**
 * Blur faded in through a mask from DistanceTransform: out = lerp(source, blur(source), m), so the
 * subject (m = 0) stays sharp. Without a mask the whole image is blurred.
 */
public class MaskBlur extends Blur
{
    /**
     * Guarded by the object lock and read once per process call.
     */
    private Image mask;

    //===== CONSTRUCTOR ===========================
    public MaskBlur(Image image, Bundle bundle)
    {
        super(image, bundle);
    }

    //===== MASK ==================================
    public synchronized void setMask(Image mask)
    {
        this.mask = mask;
    }

    @Override
    public synchronized String toString()
    {
        return "MaskBlur(radius=" + getParams().getRadius() + ", mask=" + (mask != null) + ")";
    }

    //===== PROCESS ===============================
    @Override
    public Image process()
    {
        int radius;
        Image maskImage;
        // Both values are taken together, so one pass never mixes a new mask with an old radius;
        // the blur itself runs unlocked.
        synchronized (this)
        {
            radius = getParams().getRadius();
            maskImage = mask;
        }
        Image source = FilterPixels.source(coreHandle);
        int w = source.getBitmap().getWidth();
        int h = source.getBitmap().getHeight();
        int[] pixels = FilterPixels.read(source.getBitmap());
        if (radius <= 0)
        {
            // Radius 0 returns a plain copy of the source and ignores the mask.
            return FilterPixels.toImage(pixels, w, h);
        }
        int[] blurred = blurPixels(pixels, w, h, radius);
        // pixels must still hold the unblurred image here, because it is the source side of the
        // blend; the mix is written into blurred.
        FilterPixels.blendThroughMask(pixels, blurred, maskImage, w, h);
        return FilterPixels.toImage(blurred, w, h);
    }
}
