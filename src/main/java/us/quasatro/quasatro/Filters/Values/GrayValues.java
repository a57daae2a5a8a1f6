/*
 * Single-field gray parameter set holding a magnitude kept within 0..1, plus a copy for filters to
 * keep.
 */
package us.quasatro.quasatro.Filters.Values;

/**
 * Gray magnitude 0..1: 0 keeps the colours, 1 is fully gray. The default of 1 is what thumbnails
 * show.
 */
public class GrayValues extends BasicValueType
{
    private static final long serialVersionUID = 1L;

    private float magnitude = 1.0f;

    //===== CONSTRUCTOR ===========================
    public GrayValues()
    {
    }

    //===== ACCESSORS =============================
    public void setMagnitude(float magnitude)
    {
        // Clamps into 0..1: 1.4 becomes 1 and -0.2 becomes 0, so Gray.isTrivial can simply test
        // for 0.
        this.magnitude = Math.max(0.0f, Math.min(1.0f, magnitude));
    }

    public float getMagnitude()
    {
        return magnitude;
    }

    //===== COPY ==================================
    @Override
    public GrayValues copy()
    {
        GrayValues values = new GrayValues();
        // A direct field copy; the value was already clamped when it was set.
        values.magnitude = magnitude;
        return values;
    }
}
