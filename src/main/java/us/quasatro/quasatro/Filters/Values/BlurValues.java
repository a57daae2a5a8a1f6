/*
 * Single-field blur parameter set with a non-negative radius and a copy for filters to keep.
 */
package us.quasatro.quasatro.Filters.Values;

/**
 * Blur radius in pixels of the filtered image. The default of 15 is what thumbnails show.
 */
public class BlurValues extends BasicValueType
{
    private static final long serialVersionUID = 1L;

    private int radius = 15;

    //===== CONSTRUCTOR ===========================
    public BlurValues()
    {
    }

    //===== ACCESSORS =============================
    public void setRadius(int radius)
    {
        // Negative input is stored as 0, so -3 becomes 0; MaskBlur treats 0 as no blur.
        this.radius = Math.max(0, radius);
    }

    public int getRadius()
    {
        return radius;
    }

    //===== COPY ==================================
    @Override
    public BlurValues copy()
    {
        BlurValues values = new BlurValues();
        // A direct field copy; the value is already non-negative.
        values.radius = radius;
        return values;
    }
}
