/*
 * Masked desaturation built on Gray. process copies the magnitude and mask under the lock, grays
 * the source into a second array, then blends it back toward the source by the mask value before
 * wrapping the result.
 */
package us.quasatro.quasatro.Filters;

import android.os.Bundle;

import us.quasatro.quasatro.Canvas.Image;

/**
 * Gray faded in through a mask from DistanceTransform: out = lerp(source, gray(source), m), so the
 * subject (m = 0) keeps its colours. Without a mask the whole image is grayed.
 */
public class MaskGray extends Gray
{
    /**
     * Guarded by the object lock and read once per process call.
     */
    private Image mask;

    //===== CONSTRUCTOR ===========================
    public MaskGray(Image image, Bundle bundle)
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
        return "MaskGray(magnitude=" + getParams().getMagnitude() + ", mask=" + (mask != null) + ")";
    }

    //===== PROCESS ===============================
    @Override
    public Image process()
    {
        float magnitude;
        Image maskImage;
        // Magnitude and mask are taken together under the lock, so one pass sees a consistent
        // pair; the pixel work runs unlocked.
        synchronized (this)
        {
            magnitude = getParams().getMagnitude();
            maskImage = mask;
        }
        Image source = FilterPixels.source(coreHandle);
        int w = source.getBitmap().getWidth();
        int h = source.getBitmap().getHeight();
        int[] pixels = FilterPixels.read(source.getBitmap());
        if (magnitude <= 0.0f)
        {
            // Magnitude 0 returns a plain copy and ignores the mask.
            return FilterPixels.toImage(pixels, w, h);
        }
        // A separate array, unlike Gray.process, because the blend needs the untouched source
        // pixels next to the grayed ones.
        int[] gray = new int[pixels.length];
        grayPixels(pixels, gray, magnitude);
        FilterPixels.blendThroughMask(pixels, gray, maskImage, w, h);
        return FilterPixels.toImage(gray, w, h);
    }
}
