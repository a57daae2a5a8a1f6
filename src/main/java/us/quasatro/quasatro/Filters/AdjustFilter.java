/*
 * Applies the adjust tool's colour adjustments to a source image's pixels and keeps its values in
 * the filter bundle. The constructor starts from the values stored in the bundle, setParams
 * replaces them, and getBundle writes them back, so a filter rebuilt from that bundle has the same
 * settings. process takes the values once under the lock and reads the source pixels. It then
 * makes one pass that chains a per-channel gain and affine map, an optional gamma table, a
 * luminance-weighted highlight and shadow shift, and one combined 3x3 colour matrix, and builds a
 * new image; the pass is skipped when the values are neutral.
 */
package us.quasatro.quasatro.Filters;

import android.os.Bundle;

import java.io.Serializable;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Filters.Values.AdjustValues;
import us.quasatro.quasatro.Filters.Values.BasicValueType;

/**
 * The adjust tool's eleven colour adjustments, applied per pixel (channels 0..1) in this order:
 * exposure, warmth, tint, brightness, contrast, gamma, highlights, shadows, saturation, hue and
 * sepia. The alpha is kept. Values come from the bundle key "adjust_values" when present, otherwise
 * they start neutral.
 */
public class AdjustFilter extends BasicFilter
{
    public static final String KEY_ADJUST_VALUES = "adjust_values";

    private static final int GAMMA_LUT_SIZE = 4096;

    private AdjustValues params;

    //===== CONSTRUCTOR ===========================
    public AdjustFilter(Image image, Bundle bundle)
    {
        super(image, bundle);

        Serializable stored = super.getBundle().getSerializable(KEY_ADJUST_VALUES);
        // Anything other than an AdjustValues under the key, including a missing entry, falls back
        // to new AdjustValues.
        params = (stored instanceof AdjustValues) ? ((AdjustValues) stored).copy() : new AdjustValues();
    }

    //===== PARAMS ================================
    @Override
    public synchronized void setParams(BasicValueType params)
    {
        this.params = ((AdjustValues) params).copy();
    }

    @Override
    public synchronized AdjustValues getParams()
    {
        return params.copy();
    }

    @Override
    public synchronized boolean isTrivial()
    {
        return params.isNeutral();
    }

    /**
     * Slider position 0..100 of the value behind toolbar item idx (AdjustFragment's order), the
     * inverse of the tool's slider mapping.
     */
    @Override
    public synchronized int getActiveSliderValue(int idx)
    {
        // Examples: brightness 0, contrast 1, saturation 1, gamma 1 and shadow 0 all land on 50.
        // Hue 0 gives (0 + 2.5) * 20 = 50, and an unknown index also returns 50.
        float slider;
        switch (idx)
        {
            case 0:
                slider = (params.get_brightness() + 0.5f) * 100.0f;
                break;
            case 1:
                slider = (params.get_warmth() + 0.5f) * 100.0f;
                break;
            case 2:
                slider = (params.get_contrast() - 0.5f) * 100.0f;
                break;
            case 3:
                slider = (params.get_hue() + 2.5f) * 20.0f;
                break;
            case 4:
                slider = params.get_saturation() * 50.0f;
                break;
            case 5:
                slider = (params.get_tint() + 1.0f) * 50.0f;
                break;
            case 6:
                slider = (params.get_sepia() + 1.0f) * 50.0f;
                break;
            case 7:
                slider = (params.get_exposure() + 1.0f) * 50.0f;
                break;
            case 8:
                slider = (params.get_gamma() - 0.25f) * 50.0f / 0.75f;
                break;
            case 9:
                slider = params.get_highlights() * 100.0f;
                break;
            case 10:
                slider = (params.get_shadow() + 300.0f) / 6.0f;
                break;
            default:
                slider = 50.0f;
                break;
        }
        // Rounded to the nearest slider step; values beyond the slider range are not clamped here.
        return Math.round(slider);
    }

    /**
     * Keeps the bundle's "adjust_values" in step with the current values.
     */
    @Override
    public Bundle getBundle()
    {
        Bundle bundle = super.getBundle();
        bundle.putSerializable(KEY_ADJUST_VALUES, getParams());
        return bundle;
    }

    @Override
    public synchronized String toString()
    {
        return "AdjustFilter(" + params + ")";
    }

    //===== PROCESS ===============================
    @Override
    public Image process()
    {
        // Taken once through the synchronized getter, so process runs without holding the lock,
        // and a concurrent setParams cannot change the values halfway through the image.
        AdjustValues v = getParams();
        Image source = FilterPixels.source(coreHandle);
        int w = source.getBitmap().getWidth();
        int h = source.getBitmap().getHeight();
        int[] pixels = FilterPixels.read(source.getBitmap());
        // With neutral values, the pixels pass through as read.
        if (!v.isNeutral())
        {
            adjust(pixels, v);
        }
        return FilterPixels.toImage(pixels, w, h);
    }

    //===== ADJUST ================================
    private static void adjust(int[] pixels, AdjustValues v)
    {
        // Exposure, warmth and tint are channel gains, then brightness and contrast an affine map:
        // x' = (x * gain + brightness - 0.5) * contrast + 0.5.
        float exposure = (float) Math.pow(2.0, v.get_exposure());
        float warmth = v.get_warmth();
        float tint = v.get_tint();
        float contrast = v.get_contrast();
        float brightness = v.get_brightness();
        // Warmth raises red and lowers blue by the same 0.6 factor, with a slight green gain; tint
        // lowers green and raises red and blue. Example: exposure 1 doubles every gain, so with
        // brightness 0 and contrast 1 a channel of 128 maps to 128 * 2 / 255, about 1.0.
        float gainR = exposure * (1.0f + 0.6f * warmth) * (1.0f + 0.15f * tint);
        float gainG = exposure * (1.0f + 0.1f * warmth) * (1.0f - 0.3f * tint);
        float gainB = exposure * (1.0f - 0.6f * warmth) * (1.0f + 0.15f * tint);
        // Dividing by 255 here folds the 8-bit to 0..1 conversion into the per-pixel multiply.
        float scaleR = gainR * contrast / 255.0f;
        float scaleG = gainG * contrast / 255.0f;
        float scaleB = gainB * contrast / 255.0f;
        // Example: brightness 0.1 and contrast 1.5 give offset (0.1 - 0.5) * 1.5 + 0.5 = -0.1.
        float offset = (brightness - 0.5f) * contrast + 0.5f;

        float[] gammaLut = null;
        // The table is built only when gamma differs from neutral; without it, channels outside
        // 0..1 pass on to the later steps.
        if (Math.abs(v.get_gamma() - AdjustValues.NEUTRAL_GAMMA) > 1e-4f)
        {
            gammaLut = new float[GAMMA_LUT_SIZE];
            // Gamma below 0.05 is treated as 0.05 so the exponent stays finite; gamma 2 maps 0.25
            // to 0.5.
            double exponent = 1.0 / Math.max(0.05f, v.get_gamma());
            for (int i = 0; i < GAMMA_LUT_SIZE; i++)
            {
                gammaLut[i] = (float) Math.pow(i / (double) (GAMMA_LUT_SIZE - 1), exponent);
            }
        }

        // A shadow value of 300 gives 0.3, which is added in full to pixels with luminance 0.
        float highlights = (v.get_highlights() - AdjustValues.NEUTRAL_HIGHLIGHTS) * 2.0f * 0.3f;
        float shadows = v.get_shadow() / 300.0f * 0.3f;
        boolean tones = Math.abs(highlights) > 1e-5f || Math.abs(shadows) > 1e-5f;

        float[] m = colourMatrix(v.get_saturation(), v.get_hue(), v.get_sepia());

        for (int i = 0; i < pixels.length; i++)
        {
            int p = pixels[i];
            float r = ((p >> 16) & 0xff) * scaleR + offset;
            float g = ((p >> 8) & 0xff) * scaleG + offset;
            float b = (p & 0xff) * scaleB + offset;

            if (gammaLut != null)
            {
                // lutIndex clamps to the table, so the gamma step also clips each channel to 0..1.
                r = gammaLut[lutIndex(r)];
                g = gammaLut[lutIndex(g)];
                b = gammaLut[lutIndex(b)];
            }

            if (tones)
            {
                float l = 0.299f * r + 0.587f * g + 0.114f * b;
                // Highlights act only above luminance 0.45 and shadows only below 0.55, each
                // easing in through smoothstep. At l = 1 the full highlights amount is added, and
                // at l = 0 the full shadows amount.
                float delta = highlights * smoothstep(0.45f, 1.0f, l) + shadows * (1.0f - smoothstep(0.0f, 0.55f, l));
                r += delta;
                g += delta;
                b += delta;
            }

            if (m != null)
            {
                float nr = m[0] * r + m[1] * g + m[2] * b;
                float ng = m[3] * r + m[4] * g + m[5] * b;
                float nb = m[6] * r + m[7] * g + m[8] * b;
                r = nr;
                g = ng;
                b = nb;
            }

            // The alpha bits are taken from the source pixel; only the colour channels are
            // rebuilt.
            pixels[i] = (p & 0xff000000) | (FilterPixels.clamp255(r * 255.0f) << 16)
                    | (FilterPixels.clamp255(g * 255.0f) << 8) | FilterPixels.clamp255(b * 255.0f);
        }
    }

    /**
     * Saturation, then hue rotation (radians), then sepia (positive: warm sepia, negative: cool
     * tone) as one row-major 3x3 matrix, or null when all three are neutral.
     */
    private static float[] colourMatrix(float saturation, float hue, float sepia)
    {
        boolean neutral = Math.abs(saturation - AdjustValues.NEUTRAL_SATURATION) < 1e-4f
                && Math.abs(hue - AdjustValues.NEUTRAL_HUE) < 1e-4f
                && Math.abs(sepia - AdjustValues.NEUTRAL_SEPIA) < 1e-4f;
        if (neutral)
        {
            return null;
        }
        float s = saturation;
        // Saturation 1 gives the identity, and 0 gives three equal rows, which turns every pixel
        // grey.
        float[] sat = {
                0.213f + 0.787f * s, 0.715f - 0.715f * s, 0.072f - 0.072f * s,
                0.213f - 0.213f * s, 0.715f + 0.285f * s, 0.072f - 0.072f * s,
                0.213f - 0.213f * s, 0.715f - 0.715f * s, 0.072f + 0.928f * s};
        float c = (float) Math.cos(hue);
        float n = (float) Math.sin(hue);
        // At hue 0 (cos 1, sin 0) this is also the identity.
        float[] rot = {
                0.213f + c * 0.787f - n * 0.213f, 0.715f - c * 0.715f - n * 0.715f, 0.072f - c * 0.072f + n * 0.928f,
                0.213f - c * 0.213f + n * 0.143f, 0.715f + c * 0.285f + n * 0.140f, 0.072f - c * 0.072f - n * 0.283f,
                0.213f - c * 0.213f - n * 0.787f, 0.715f - c * 0.715f + n * 0.715f, 0.072f + c * 0.928f + n * 0.072f};
        float[] tone;
        // A sepia magnitude above 1 is capped; the sign only picks the target matrix.
        float amount = Math.min(1.0f, Math.abs(sepia));
        if (sepia >= 0.0f)
        {
            tone = new float[]{
                    0.393f, 0.769f, 0.189f,
                    0.349f, 0.686f, 0.168f,
                    0.272f, 0.534f, 0.131f};
        }
        else
        {
            tone = new float[]{
                    0.299f * 0.78f, 0.587f * 0.78f, 0.114f * 0.78f,
                    0.299f * 0.92f, 0.587f * 0.92f, 0.114f * 0.92f,
                    0.299f * 1.15f, 0.587f * 1.15f, 0.114f * 1.15f};
        }
        for (int i = 0; i < 9; i++)
        {
            // i % 4 == 0 picks the diagonal (0, 4, 8). Example: sepia 0.5 gives tone[0] = 1 +
            // (0.393 - 1) * 0.5 = 0.6965.
            float identity = (i % 4 == 0) ? 1.0f : 0.0f;
            tone[i] = identity + (tone[i] - identity) * amount;
        }
        // multiply applies its right operand first, so pixels get saturation, then hue, then tone.
        return multiply(tone, multiply(rot, sat));
    }

    /**
     * a x b for row-major 3x3 matrices (b is applied first).
     */
    private static float[] multiply(float[] a, float[] b)
    {
        float[] out = new float[9];
        for (int r = 0; r < 3; r++)
        {
            for (int c = 0; c < 3; c++)
            {
                out[r * 3 + c] = a[r * 3] * b[c] + a[r * 3 + 1] * b[3 + c] + a[r * 3 + 2] * b[6 + c];
            }
        }
        return out;
    }

    private static int lutIndex(float x)
    {
        // Rounds to the nearest entry: x = 0.5 gives (int)(2047.5 + 0.5) = 2048.
        int i = (int) (x * (GAMMA_LUT_SIZE - 1) + 0.5f);
        return i < 0 ? 0 : (i >= GAMMA_LUT_SIZE ? GAMMA_LUT_SIZE - 1 : i);
    }

    private static float smoothstep(float edge0, float edge1, float x)
    {
        // The edges must differ, or this divides by zero; t is clamped before the cubic, so
        // results stay within 0..1.
        float t = (x - edge0) / (edge1 - edge0);
        t = t < 0.0f ? 0.0f : (t > 1.0f ? 1.0f : t);
        return t * t * (3.0f - 2.0f * t);
    }
}
