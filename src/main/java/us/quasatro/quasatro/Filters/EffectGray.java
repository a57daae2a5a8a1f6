/*
 * Maps a Gray filter type number to a Look recipe for the EffectFilter base; no pixels are touched
 * here. Most looks start from classic() and chain further calls onto the returned Look, while the
 * red, green, blue and infrared looks build their own channel mix instead.
 */
package us.quasatro.quasatro.Filters;

import android.os.Bundle;

import us.quasatro.quasatro.Canvas.Image;

/**
 * Monochrome looks of the Gray filters, types 1..16 (g_01..g_16): a channel mix to gray, then
 * curves and toning. Type 0 (the default) and unknown types leave the image unchanged. The alpha is
 * kept. The only parameter is the type.
 */
public class EffectGray extends EffectFilter
{
    //===== CONSTRUCTOR ===========================
    public EffectGray(Image image, Bundle bundle)
    {
        super(image, bundle);
    }

    //===== LOOKS =================================
    @Override
    protected EffectFilter.Look look(int type)
    {
        // Every weight triple given to mono sums to 1 (infrared: -0.2 + 1.4 - 0.2), so a pixel
        // that is already gray keeps its level through the mix.
        switch (type)
        {
            case 1: // classic
                return classic();
            case 2: // high contrast
                return classic().contrast(1.5f);
            case 3: // soft
                return classic().contrast(0.85f).levels(0.1f, 0.92f);
            case 4: // red filter
                return new EffectFilter.Look().mono(0.7f, 0.25f, 0.05f).contrast(1.1f);
            case 5: // green filter
                return new EffectFilter.Look().mono(0.2f, 0.7f, 0.1f);
            case 6: // blue filter
                return new EffectFilter.Look().mono(0.1f, 0.25f, 0.65f);
            case 7: // sepia toned
                return classic().gains(1.0f, 0.85f, 0.65f).levels(0.05f, 1.0f);
            case 8: // selenium toned
                return classic().gains(0.95f, 0.84f, 0.98f);
            case 9: // cyanotype
                return classic().gains(0.55f, 0.8f, 1.1f).levels(0.08f, 1.0f);
            case 10: // platinum
                return classic().gains(1.02f, 1.0f, 0.94f).levels(0.06f, 0.97f);
            case 11: // low key
                return classic().gamma(-1, 1.6f);
            case 12: // high key
                return classic().gamma(-1, 0.6f);
            case 13: // noir
                return classic().sCurve(-1, 1.0f).vignette(0.6f);
            case 14: // infrared
                return new EffectFilter.Look().mono(-0.2f, 1.4f, -0.2f).contrast(1.1f);
            case 15: // split toned
                return classic().tone(-0.06f, 0.0f, 0.08f, 0.08f, 0.04f, -0.04f);
            case 16: // poster
                return classic().posterize(4);
            // Type 0 and anything outside 1..16 land here; null is the answer for those types, so
            // callers of look must handle it.
            default:
                return null;
        }
    }

    /**
     * Uses the same weights as FilterPixels.luma, so the classic looks start from the gray that
     * the Gray filter gives at magnitude 1.
     */
    private static EffectFilter.Look classic()
    {
        return new EffectFilter.Look().mono(0.299f, 0.587f, 0.114f);
    }
}
