/*
 * Applies one of thirty fixed colour looks chosen by an integer type. look builds a new Look for
 * the type, and process runs it over the source pixels. A Look gathers its builder calls into four
 * stages: one combined colour matrix, three 256-entry curve tables, one split-tone setting and one
 * vignette strength. apply runs those stages in that fixed order on every pixel, whatever order
 * the builder calls came in. The type is the only shared state; it is guarded by the object lock,
 * and process reads it once.
 */
package us.quasatro.quasatro.Filters;

import android.os.Bundle;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Filters.Values.BasicValueType;

/**
 * Colour looks of the Effect filters, types 1..30 (e_01..e_30). Type 0 (the default) and unknown
 * types leave the image unchanged. The alpha is kept. The only parameter is the type.
 */
public class EffectFilter extends BasicFilter
{
    /**
     * Starts at 0, which has no look.
     */
    private int type;

    //===== CONSTRUCTOR ===========================
    public EffectFilter(Image image, Bundle bundle)
    {
        super(image, bundle);
    }

    //===== TYPE ==================================
    public synchronized void setType(int type)
    {
        // Any int is accepted; values outside 1..30 just make the filter trivial.
        this.type = type;
    }

    public synchronized int getType()
    {
        return type;
    }

    //===== PARAMS ================================
    /**
     * Effects carry no values beyond the type, which is set with setType.
     */
    @Override
    public void setParams(BasicValueType params)
    {
    }

    @Override
    public BasicValueType getParams()
    {
        // This filter has no value object, so callers get null.
        return null;
    }

    @Override
    public synchronized boolean isTrivial()
    {
        // Builds a whole Look just to test whether the type has one; true for 0 and every other
        // type outside 1..30.
        return null == look(type);
    }

    /**
     * Effects have no slider.
     */
    @Override
    public int getActiveSliderValue(int idx)
    {
        return 0;
    }

    @Override
    public synchronized String toString()
    {
        return getClass().getSimpleName() + "(type=" + type + ")";
    }

    //===== PROCESS ===============================
    @Override
    public Image process()
    {
        // A new Look for each call, so calls running at the same time share no Look state.
        Look look = look(getType());
        Image source = FilterPixels.source(coreHandle);
        int w = source.getBitmap().getWidth();
        int h = source.getBitmap().getHeight();
        int[] pixels = FilterPixels.read(source.getBitmap());
        // With no look, the pixels go to toImage unchanged.
        if (look != null)
        {
            look.apply(pixels, w, h);
        }
        return FilterPixels.toImage(pixels, w, h);
    }

    //===== LOOKS =================================
    protected Look look(int type)
    {
        // Within each stage, the calls take effect in the order written; across stages, the order
        // is set by apply, so a vignette listed first would still run last.
        switch (type)
        {
            case 1: // vintage
                return new Look().sepia(0.4f).levels(0.08f, 0.94f).vignette(0.25f);
            case 2: // warm
                return new Look().gains(1.12f, 1.03f, 0.86f);
            case 3: // cool
                return new Look().gains(0.88f, 0.98f, 1.14f);
            case 4: // vivid
                return new Look().saturation(1.6f).contrast(1.12f);
            case 5: // faded
                return new Look().saturation(0.7f).levels(0.12f, 0.92f);
            case 6: // cross process
                // Red gets the stronger S-curve and green a milder one, and only blue is squeezed
                // into 0.18..0.82.
                return new Look().sCurve(0, 0.6f).sCurve(1, 0.3f).channelLevels(2, 0.18f, 0.82f);
            case 7: // sepia
                return new Look().sepia(1.0f);
            case 8: // bleach bypass
                return new Look().saturation(0.45f).sCurve(-1, 0.6f);
            case 9: // instant photo
                return new Look().gains(1.05f, 1.0f, 0.95f).saturation(1.1f).levels(0.04f, 0.98f)
                        .tone(-0.03f, 0.02f, 0.05f, 0.03f, 0.03f, 0.0f);
            case 10: // slide film
                return new Look().saturation(1.25f).contrast(1.08f).gains(1.06f, 1.0f, 0.92f).gamma(-1, 0.95f);
            case 11: // two-strip colour
                // The weights in each row sum to 1, so neutral grays pass through unchanged, while
                // each channel subtracts part of one other channel.
                return new Look().matrix(new float[]{
                        1.4f, -0.4f, 0.0f, 0.0f,
                        0.0f, 1.3f, -0.3f, 0.0f,
                        -0.3f, 0.0f, 1.3f, 0.0f});
            case 12: // lomo
                return new Look().saturation(1.3f).sCurve(-1, 0.8f).vignette(0.6f);
            case 13: // golden
                return new Look().gains(1.1f, 1.0f, 0.8f).tone(0.0f, 0.0f, 0.0f, 0.08f, 0.05f, -0.05f);
            case 14: // teal and orange
                return new Look().saturation(1.1f).tone(-0.08f, 0.02f, 0.08f, 0.1f, 0.04f, -0.08f);
            case 15: // purple haze
                return new Look().gains(1.05f, 0.88f, 1.1f).levels(0.05f, 1.0f);
            case 16: // emerald
                return new Look().gains(0.9f, 1.1f, 0.95f).tone(0.0f, 0.05f, 0.02f, 0.0f, 0.0f, 0.0f);
            case 17: // dramatic
                return new Look().saturation(0.8f).sCurve(-1, 1.0f).vignette(0.45f);
            case 18: // high contrast
                return new Look().contrast(1.4f);
            case 19: // soft
                return new Look().contrast(0.8f).levels(0.05f, 1.0f).gamma(-1, 0.9f);
            case 20: // pastel
                return new Look().saturation(0.6f).levels(0.15f, 1.0f);
            case 21: // blue hour
                return new Look().saturation(0.7f).gains(0.85f, 0.95f, 1.2f).tone(0.0f, 0.0f, 0.06f, 0.0f, 0.0f, 0.0f);
            case 22: // red pop
                // Red is brightened twice, by gamma 0.8 and a gain of 1.1, while gamma 1.1 darkens
                // green and blue.
                return new Look().gamma(0, 0.8f).channelLevels(0, 0.0f, 1.1f).gamma(1, 1.1f).gamma(2, 1.1f);
            case 23: // sunset
                return new Look().gains(1.08f, 0.98f, 0.9f).tone(0.08f, -0.02f, 0.05f, 0.12f, 0.05f, -0.06f);
            case 24: // moonlight
                return new Look().saturation(0.35f).gains(0.85f, 0.92f, 1.15f).gamma(-1, 1.15f);
            case 25: // seventies
                return new Look().saturation(0.8f).gains(1.08f, 1.0f, 0.78f).levels(0.1f, 0.9f)
                        .tone(0.04f, 0.02f, 0.0f, 0.0f, 0.0f, 0.0f);
            case 26: // poster
                // Five levels leave only the values 0, 0.25, 0.5, 0.75 and 1 in each channel.
                return new Look().saturation(1.2f).posterize(5);
            case 27: // negative
                // A weight of -1 with an offset of 1 maps each channel x to 1 - x.
                return new Look().matrix(new float[]{
                        -1.0f, 0.0f, 0.0f, 1.0f,
                        0.0f, -1.0f, 0.0f, 1.0f,
                        0.0f, 0.0f, -1.0f, 1.0f});
            case 28: // solarize
                return new Look().solarize(0.5f);
            case 29: // night vision
                // mono first turns the image gray, so the gains that follow tint every pixel
                // green.
                return new Look().mono(0.299f, 0.587f, 0.114f).gains(0.3f, 1.1f, 0.3f).contrast(1.2f).vignette(0.5f);
            case 30: // cinema
                return new Look().contrast(1.15f).saturation(0.85f).tone(-0.03f, 0.03f, 0.07f, 0.06f, 0.03f, -0.03f)
                        .vignette(0.3f);
            default:
                return null;
        }
    }

    //===== LOOK ==================================
    /**
     * A colour transform: a 3x4 matrix (channels 0..1), then per-channel curves, then split toning
     * by luma, then a vignette. Builder calls apply in order within each stage.
     */
    static final class Look
    {
        /**
         * One curve entry for each 8-bit level.
         */
        private static final int LUT_SIZE = 256;

        /**
         * Row-major 3x4 affine matrix that starts as the identity; each call in the matrix stage
         * replaces it with the combined transform.
         */
        private float[] matrix = {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f};
        /**
         * Lookup tables for red, green and blue, starting as the identity i / 255.
         */
        private final float[][] curves = new float[3][LUT_SIZE];
        private final float[] shadowTone = new float[3];
        private final float[] highlightTone = new float[3];
        /**
         * Set by tone; apply skips the toning arithmetic while it is false.
         */
        private boolean toned;
        /**
         * 0 means no vignette.
         */
        private float vignette;

        Look()
        {
            for (int c = 0; c < 3; c++)
            {
                for (int i = 0; i < LUT_SIZE; i++)
                {
                    curves[c][i] = i / (float) (LUT_SIZE - 1);
                }
            }
        }

        //----- matrix stage -----
        /**
         * Applies m (row-major 3x4: three weights and an offset per output channel) after the
         * matrix so far.
         */
        Look matrix(float[] m)
        {
            float[] out = new float[12];
            for (int r = 0; r < 3; r++)
            {
                for (int c = 0; c < 4; c++)
                {
                    // Multiplies m by the current matrix, so the existing transform runs first and
                    // m second, and the offset column also adds m's own offset. For gains(2, 1, 1)
                    // then contrast(0.5), red becomes 1.0 * r + 0.25, and red 0.5 maps to 0.75
                    // either way. No clamping happens between the combined steps.
                    float v = m[r * 4] * matrix[c] + m[r * 4 + 1] * matrix[4 + c] + m[r * 4 + 2] * matrix[8 + c];
                    out[r * 4 + c] = (c == 3) ? v + m[r * 4 + 3] : v;
                }
            }
            matrix = out;
            return this;
        }

        Look gains(float r, float g, float b)
        {
            return matrix(new float[]{
                    r, 0.0f, 0.0f, 0.0f,
                    0.0f, g, 0.0f, 0.0f,
                    0.0f, 0.0f, b, 0.0f});
        }

        Look saturation(float s)
        {
            // The weights in each row sum to 1, so grays keep their value; s = 0 gives every
            // channel the luma, and s = 1 gives the identity.
            float lr = 0.299f * (1.0f - s);
            float lg = 0.587f * (1.0f - s);
            float lb = 0.114f * (1.0f - s);
            return matrix(new float[]{
                    lr + s, lg, lb, 0.0f,
                    lr, lg + s, lb, 0.0f,
                    lr, lg, lb + s, 0.0f});
        }

        /**
         * Every channel becomes the weighted sum (a channel mixer to gray).
         */
        Look mono(float wr, float wg, float wb)
        {
            return matrix(new float[]{
                    wr, wg, wb, 0.0f,
                    wr, wg, wb, 0.0f,
                    wr, wg, wb, 0.0f});
        }

        Look sepia(float amount)
        {
            float[] s = {
                    0.393f, 0.769f, 0.189f, 0.0f,
                    0.349f, 0.686f, 0.168f, 0.0f,
                    0.272f, 0.534f, 0.131f, 0.0f};
            for (int i = 0; i < 12; i++)
            {
                // Indices 0, 5 and 10 are the diagonal of the 4-wide rows, so amount blends from
                // the identity at 0 to full sepia at 1; at 0.4 the first weight is 1 + (0.393 - 1)
                // * 0.4 = 0.7572.
                float identity = (i % 5 == 0) ? 1.0f : 0.0f;
                s[i] = identity + (s[i] - identity) * amount;
            }
            return matrix(s);
        }

        /**
         * Linear contrast about mid gray.
         */
        Look contrast(float c)
        {
            // The offset keeps 0.5 where it is: with c = 1.4 the offset is -0.2, and 0.25 maps to
            // 0.15.
            float o = 0.5f * (1.0f - c);
            return matrix(new float[]{
                    c, 0.0f, 0.0f, o,
                    0.0f, c, 0.0f, o,
                    0.0f, 0.0f, c, o});
        }

        //----- curve stage (channel -1 = all) -----
        private interface Curve
        {
            float map(float x);
        }

        private Look curve(int channel, Curve curve)
        {
            for (int c = 0; c < 3; c++)
            {
                // Channel -1 selects all three; 0, 1 and 2 are red, green and blue, in the order
                // apply reads them.
                if (channel < 0 || channel == c)
                {
                    for (int i = 0; i < LUT_SIZE; i++)
                    {
                        // Maps the table's current outputs, so successive curve calls build on one
                        // another; each input is clamped to 0..1 first.
                        curves[c][i] = curve.map(clamp01(curves[c][i]));
                    }
                }
            }
            return this;
        }

        /**
         * Output range lift..gain (a lift above 0 fades the blacks).
         */
        Look levels(final float lift, final float gain)
        {
            return channelLevels(-1, lift, gain);
        }

        Look channelLevels(int channel, final float lift, final float gain)
        {
            return curve(channel, new Curve()
            {
                @Override
                public float map(float x)
                {
                    // 0 maps to lift and 1 to gain; with 0.08 and 0.94, black becomes 0.08.
                    return lift + (gain - lift) * x;
                }
            });
        }

        /**
         * x^g: below 1 brightens the mid tones, above 1 darkens them.
         */
        Look gamma(int channel, final float g)
        {
            return curve(channel, new Curve()
            {
                @Override
                public float map(float x)
                {
                    // Inputs are clamped to 0..1 first, so the power never gets a negative base.
                    return (float) Math.pow(x, g);
                }
            });
        }

        /**
         * Blend towards a smoothstep S-curve (more contrast, soft ends) by amount 0..1.
         */
        Look sCurve(int channel, final float amount)
        {
            return curve(channel, new Curve()
            {
                @Override
                public float map(float x)
                {
                    float s = x * x * (3.0f - 2.0f * x);
                    // At amount 0.6, the value 0.25 becomes 0.25 + (0.15625 - 0.25) * 0.6 =
                    // 0.19375.
                    return x + (s - x) * amount;
                }
            });
        }

        Look posterize(final int levels)
        {
            return curve(-1, new Curve()
            {
                @Override
                public float map(float x)
                {
                    // Rounds to the nearest of levels evenly spaced steps from 0 to 1.
                    return Math.round(x * (levels - 1)) / (float) (levels - 1);
                }
            });
        }

        /**
         * Values above the threshold are inverted.
         */
        Look solarize(final float threshold)
        {
            return curve(-1, new Curve()
            {
                @Override
                public float map(float x)
                {
                    // With threshold 0.5, 0.7 becomes 0.3 while 0.4 is kept, so the curve folds
                    // back down above the threshold.
                    return x > threshold ? 1.0f - x : x;
                }
            });
        }

        //----- toning and vignette stages -----
        /**
         * Adds the shadow colour offset weighted by (1 - luma)^2 and the highlight one by luma^2.
         */
        Look tone(float sr, float sg, float sb, float hr, float hg, float hb)
        {
            // A later tone call replaces the earlier values rather than adding to them.
            shadowTone[0] = sr;
            shadowTone[1] = sg;
            shadowTone[2] = sb;
            highlightTone[0] = hr;
            highlightTone[1] = hg;
            highlightTone[2] = hb;
            toned = true;
            return this;
        }

        /**
         * Darkens towards the corners, by up to the given amount.
         */
        Look vignette(float amount)
        {
            // Replaces any earlier amount.
            vignette = amount;
            return this;
        }

        //----- apply -----
        void apply(int[] pixels, int w, int h)
        {
            float[] m = matrix;
            float cx = (w - 1) / 2.0f;
            float cy = (h - 1) / 2.0f;
            // Scales the squared distance so that the corners give 1; the max avoids dividing by
            // zero for a 1x1 image, where cx and cy are 0.
            float invRadius2 = 1.0f / Math.max(1.0f, cx * cx + cy * cy);
            for (int y = 0; y < h; y++)
            {
                float dy2 = (y - cy) * (y - cy);
                for (int x = 0; x < w; x++)
                {
                    int i = y * w + x;
                    int p = pixels[i];
                    float r0 = ((p >> 16) & 0xff) / 255.0f;
                    float g0 = ((p >> 8) & 0xff) / 255.0f;
                    float b0 = (p & 0xff) / 255.0f;
                    float r = m[0] * r0 + m[1] * g0 + m[2] * b0 + m[3];
                    float g = m[4] * r0 + m[5] * g0 + m[6] * b0 + m[7];
                    float b = m[8] * r0 + m[9] * g0 + m[10] * b0 + m[11];

                    // Each table is indexed with FilterPixels.clamp255 of the value times 255, so
                    // the matrix result is looked up at 8-bit precision.
                    r = curves[0][FilterPixels.clamp255(r * 255.0f)];
                    g = curves[1][FilterPixels.clamp255(g * 255.0f)];
                    b = curves[2][FilterPixels.clamp255(b * 255.0f)];

                    if (toned)
                    {
                        // Luma is taken after the curves: a mid gray of 0.5 gets a quarter of each
                        // tone, black gets only the shadow tone and white only the highlight tone.
                        float l = clamp01(0.299f * r + 0.587f * g + 0.114f * b);
                        float ws = (1.0f - l) * (1.0f - l);
                        float wh = l * l;
                        r += shadowTone[0] * ws + highlightTone[0] * wh;
                        g += shadowTone[1] * ws + highlightTone[1] * wh;
                        b += shadowTone[2] * ws + highlightTone[2] * wh;
                    }

                    if (vignette > 0.0f)
                    {
                        float d = ((x - cx) * (x - cx) + dy2) * invRadius2;
                        // Pixels with d up to 0.25, which is within half the centre-to-corner
                        // distance, are untouched; the smoothstep reaches 1 at the corners, where
                        // f = 1 - amount, so a vignette of 0.25 keeps 75% of the brightness there.
                        float t = (d - 0.25f) / 0.75f;
                        t = t < 0.0f ? 0.0f : t;
                        float f = 1.0f - vignette * t * t * (3.0f - 2.0f * t);
                        r *= f;
                        g *= f;
                        b *= f;
                    }

                    // The alpha byte is copied from the source pixel.
                    pixels[i] = (p & 0xff000000) | (FilterPixels.clamp255(r * 255.0f) << 16)
                            | (FilterPixels.clamp255(g * 255.0f) << 8) | FilterPixels.clamp255(b * 255.0f);
                }
            }
        }

        private static float clamp01(float x)
        {
            // Used by the curve stage and by the luma in toning.
            return x < 0.0f ? 0.0f : (x > 1.0f ? 1.0f : x);
        }
    }
}
