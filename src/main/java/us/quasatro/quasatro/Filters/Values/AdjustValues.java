/*
 * Plain value holder for the adjust tool. It has eleven floats, each with a neutral constant, plus
 * setters and getters without checks, a field-by-field copy for filters to keep, and isNeutral to
 * tell whether applying the values would change nothing. Adding a field means updating the neutral
 * constants, copy, isNeutral and toString together; otherwise copies and the neutral check
 * silently drop it.
 */
package us.quasatro.quasatro.Filters.Values;

/**
 * The eleven colour adjustments of the adjust tool. A new object holds the neutral values, which
 * leave an image unchanged. Ranges (from the tool's slider mapping): brightness and warmth
 * -0.5..0.5, contrast 0.5..1.5, hue -2.5..2.5 radians, saturation 0..2, tint, sepia and exposure
 * -1..1, gamma 0.25..1.75, highlights 0..1 (neutral 0.5) and shadow -300..300.
 */
public class AdjustValues extends BasicValueType
{
    /**
     * Java serialization compares this value when a stored object is read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The neutral constants serve twice, as starting field values and as the targets in isNeutral,
     * so changing one changes both.
     */
    public static final float NEUTRAL_BRIGHTNESS = 0.0f;
    public static final float NEUTRAL_WARMTH = 0.0f;
    public static final float NEUTRAL_CONTRAST = 1.0f;
    public static final float NEUTRAL_HUE = 0.0f;
    public static final float NEUTRAL_SATURATION = 1.0f;
    public static final float NEUTRAL_TINT = 0.0f;
    public static final float NEUTRAL_SEPIA = 0.0f;
    public static final float NEUTRAL_EXPOSURE = 0.0f;
    public static final float NEUTRAL_GAMMA = 1.0f;
    public static final float NEUTRAL_HIGHLIGHTS = 0.5f;
    public static final float NEUTRAL_SHADOW = 0.0f;

    private float brightness = NEUTRAL_BRIGHTNESS;
    private float warmth = NEUTRAL_WARMTH;
    private float contrast = NEUTRAL_CONTRAST;
    private float hue = NEUTRAL_HUE;
    private float saturation = NEUTRAL_SATURATION;
    private float tint = NEUTRAL_TINT;
    private float sepia = NEUTRAL_SEPIA;
    private float exposure = NEUTRAL_EXPOSURE;
    private float gamma = NEUTRAL_GAMMA;
    private float highlights = NEUTRAL_HIGHLIGHTS;
    private float shadow = NEUTRAL_SHADOW;

    //===== CONSTRUCTOR ===========================
    public AdjustValues()
    {
    }

    //===== SETTERS ===============================
    public void set_brightness(float v) { brightness = v; }
    /**
     * Setters store values as given with no clamping, unlike BlurValues and GrayValues, so the
     * ranges above hold only as far as callers keep them.
     */
    public void set_warmth(float v) { warmth = v; }
    public void set_contrast(float v) { contrast = v; }
    public void set_hue(float v) { hue = v; }
    public void set_saturation(float v) { saturation = v; }
    public void set_tint(float v) { tint = v; }
    public void set_sepia(float v) { sepia = v; }
    public void set_exposure(float v) { exposure = v; }
    public void set_gamma(float v) { gamma = v; }
    public void set_highlights(float v) { highlights = v; }
    public void set_shadow(float v) { shadow = v; }

    //===== GETTERS ===============================
    public float get_brightness() { return brightness; }
    public float get_warmth() { return warmth; }
    public float get_contrast() { return contrast; }
    public float get_hue() { return hue; }
    public float get_saturation() { return saturation; }
    public float get_tint() { return tint; }
    public float get_sepia() { return sepia; }
    public float get_exposure() { return exposure; }
    public float get_gamma() { return gamma; }
    public float get_highlights() { return highlights; }
    public float get_shadow() { return shadow; }

    /**
     * True when every value is (within slider rounding) neutral.
     */
    public boolean isNeutral()
    {
        // A tolerance is used instead of == to absorb float error. Every field uses 1e-4 except
        // shadow, which uses 1e-2, so shadow 0.005 counts as neutral while brightness 0.005 does
        // not.
        final float e = 1e-4f;
        return Math.abs(brightness - NEUTRAL_BRIGHTNESS) < e
                && Math.abs(warmth - NEUTRAL_WARMTH) < e
                && Math.abs(contrast - NEUTRAL_CONTRAST) < e
                && Math.abs(hue - NEUTRAL_HUE) < e
                && Math.abs(saturation - NEUTRAL_SATURATION) < e
                && Math.abs(tint - NEUTRAL_TINT) < e
                && Math.abs(sepia - NEUTRAL_SEPIA) < e
                && Math.abs(exposure - NEUTRAL_EXPOSURE) < e
                && Math.abs(gamma - NEUTRAL_GAMMA) < e
                && Math.abs(highlights - NEUTRAL_HIGHLIGHTS) < e
                && Math.abs(shadow - NEUTRAL_SHADOW) < 1e-2f;
    }

    //===== COPY ==================================
    @Override
    public AdjustValues copy()
    {
        // The copy starts from a new object, so any field not copied below would come back
        // neutral.
        AdjustValues values = new AdjustValues();
        values.brightness = brightness;
        values.warmth = warmth;
        values.contrast = contrast;
        values.hue = hue;
        values.saturation = saturation;
        values.tint = tint;
        values.sepia = sepia;
        values.exposure = exposure;
        values.gamma = gamma;
        values.highlights = highlights;
        values.shadow = shadow;
        return values;
    }

    @Override
    public String toString()
    {
        // Lists every field in declaration order; a new field needs to be added here as well.
        return "brightness=" + brightness + " warmth=" + warmth + " contrast=" + contrast + " hue=" + hue
                + " saturation=" + saturation + " tint=" + tint + " sepia=" + sepia + " exposure=" + exposure
                + " gamma=" + gamma + " highlights=" + highlights + " shadow=" + shadow;
    }
}
