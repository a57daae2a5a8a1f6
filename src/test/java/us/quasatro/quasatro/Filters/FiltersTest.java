/*
 * Builds small bitmaps whose colour depends only on the column, runs a filter's process and
 * compares the pixel arrays, read row by row, against the source or against simple rules. Each
 * filter takes a source Image and null, is set up through a values object, setMask or setType, and
 * isTrivial is checked where the default or a zero value must leave pixels unchanged. Flat indices
 * are row * width + x, so in a 40-wide image 160 is row 4, column 0, and 2505 in a 100-wide one is
 * row 25, column 5.
 */
package us.quasatro.quasatro.Filters;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Filters.Values.AdjustValues;
import us.quasatro.quasatro.Filters.Values.BlurValues;
import us.quasatro.quasatro.Filters.Values.GrayValues;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of each filter on a few pixels: what it changes, what it keeps (alpha, the source).
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest
{
    @Test
    public void blurSpreadsEdgesPremultipliedAndKeepsAlpha()
    {
        // Transparent | opaque red, then black | white.
        Image src = image(40, 9, x -> x < 20 ? 0 : Color.RED);
        Image edge = image(40, 9, x -> x < 20 ? Color.BLACK : Color.WHITE);
        // Copied first, so the asserts can check both the output and that the source itself was
        // left alone.
        int[] before = pixels(src);
        Blur blur = new Blur(src, null);
        BlurValues values = new BlurValues();
        values.setRadius(0);
        blur.setParams(values);
        // A zero radius counts as trivial and must give back exactly the input pixels.
        assertTrue(blur.isTrivial());
        assertArrayEquals(before, pixels(blur.process()));
        values.setRadius(6);
        blur.setParams(values);
        // The transparent pixels neither darken the red nor gain alpha.
        assertArrayEquals(before, pixels(blur.process()));
        assertArrayEquals(before, pixels(src));

        blur = new Blur(edge, null);
        blur.setParams(values);
        int[] ramp = pixels(blur.process());
        // Columns 0 and 39 lie more than 6 pixels from the edge at 20, so the blur leaves them
        // pure black and pure white.
        assertEquals(Color.BLACK, ramp[160]);
        assertEquals(Color.WHITE, ramp[199]);
        // Comparing packed ints works here because alpha is always FF and the three gray channels
        // rise together, so the ramp must never fall along row 4.
        for (int x = 1; x < 40; x++)
        {
            assertTrue(ramp[160 + x] >= ramp[160 + x - 1]);
        }
        // Column 19, right next to the edge, is a mix of black and white, well away from both
        // ends.
        assertTrue(Color.red(ramp[179]) > 40 && Color.red(ramp[179]) < 215);
    }

    @Test
    public void maskFiltersFollowTheMask()
    {
        // Red and blue stripes two columns wide, so that both blur and gray visibly change every
        // pixel.
        Image src = image(40, 10, x -> (x / 2) % 2 == 0 ? Color.RED : Color.BLUE);
        Image mask = image(40, 10, x -> x < 20 ? Color.BLACK : Color.WHITE);
        BlurValues radius = new BlurValues();
        radius.setRadius(5);
        Blur blur = new Blur(src, null);
        blur.setParams(radius);
        MaskBlur maskBlur = new MaskBlur(src, null);
        maskBlur.setParams(radius);
        maskBlur.setMask(mask);
        MaskGray maskGray = new MaskGray(src, null);
        maskGray.setMask(mask);
        int[] source = pixels(src), full = pixels(blur.process()), fullGray = pixels(new Gray(src, null).process());
        int[] masked = pixels(maskBlur.process()), maskedGray = pixels(maskGray.process());
        // In row 5, columns 0 to 19 lie under black and must equal the source, while columns 20 to
        // 39 lie under white and must equal the unmasked filter, with no blending at the boundary.
        for (int i = 200; i < 240; i++)
        {
            assertEquals(i < 220 ? source[i] : full[i], masked[i]);
            assertEquals(i < 220 ? source[i] : fullGray[i], maskedGray[i]);
        }
    }

    @Test
    public void grayMovesTowardsLumaByTheMagnitudeAndKeepsAlpha()
    {
        Image src = image(2, 1, x -> x == 0 ? Color.RED : 0x800000FF);
        Gray gray = new Gray(src, null);
        int[] full = pixels(gray.process());
        // Red's luma is about 0.299 * 255 ≈ 76, put in all three channels.
        assertEquals(Color.rgb(76, 76, 76), full[0]);
        // Half-transparent blue: alpha kept, luma 29 (within premultiplied rounding).
        assertEquals(0x80, full[1] >>> 24);
        // Blue's luma is about 0.114 * 255 ≈ 29.
        assertEquals(29, Color.blue(full[1]), 1);
        assertEquals(Color.red(full[1]), Color.blue(full[1]));

        GrayValues half = new GrayValues();
        half.setMagnitude(0.5f);
        gray.setParams(half);
        // The slider shows the magnitude as a percentage, so 0.5 reads as 50.
        assertEquals(50, gray.getActiveSliderValue(0));
        // Halfway from red to its luma: red 255 + (76 - 255) / 2 ≈ 166, green and blue 0 + 76 / 2
        // = 38.
        assertEquals(Color.rgb(166, 38, 38), pixels(gray.process())[0]);
        half.setMagnitude(0f);
        gray.setParams(half);
        assertTrue(gray.isTrivial());
    }

    @Test
    public void distanceMaskGrowsAwayFromTheSubject()
    {
        // The subject: the opaque left 10 columns of a 100 x 50 mask; row 25 is read.
        Image subject = image(100, 50, x -> x < 10 ? Color.WHITE : 0);
        // Column 5 lies inside the subject and reads 0; column 99, the farthest, reads 255.
        int[] near = pixels(DistanceTransform.getMask(subject, true, 3));
        assertEquals(0, Color.red(near[2505]));
        assertEquals(255, Color.red(near[2599]));
        // Along row 25 the mask never falls as the distance from the subject grows.
        for (int x = 2501; x < 2600; x++)
        {
            assertTrue(near[x] >= near[x - 1]);
        }
        // Higher variants fall off more slowly; out-of-range variants are clamped.
        int[] wide = pixels(DistanceTransform.getMask(subject, true, 10));
        assertTrue(Color.red(wide[2520]) < Color.red(near[2520]));
        // Variant 11 must match 10, and -1 must match 0.
        assertArrayEquals(wide, pixels(DistanceTransform.getMask(subject, true, 11)));
        assertArrayEquals(pixels(DistanceTransform.getMask(subject, true, 0)),
            pixels(DistanceTransform.getMask(subject, true, -1)));
        // Without layers the centre stays untouched and the corners take the full effect.
        int[] centred = pixels(DistanceTransform.getMask(subject, false, 1));
        // Index 2550 is row 25, column 50, the centre, which stays at 0, while the corner at index
        // 0 takes the full 255.
        assertEquals(0, Color.red(centred[2550]));
        assertEquals(255, Color.red(centred[0]));
    }

    @Test
    public void eachAdjustmentMovesPixelsItsWay() throws Exception
    {
        // A dark warm, a light and a mid-gray pixel.
        Image src = image(3, 1, x -> new int[]{0xFF3C3228, 0xFFC8BEB4, 0xFF808080}[x]);
        // Default adjust values are trivial and must return the source pixels unchanged.
        assertTrue(new AdjustFilter(src, null).isTrivial());
        assertArrayEquals(pixels(src), pixels(new AdjustFilter(src, null).process()));
        // s[i] holds red, green and blue of source pixel i: 0 dark, 1 light, 2 gray.
        int[][] s = rgb(src);
        // Each adjustment in the tool's order, a value right and one left of the slider's middle,
        // and what each must do to the source s.
        String[] names = {"brightness", "warmth", "contrast", "hue", "saturation", "tint", "sepia", "exposure",
            "gamma", "highlights", "shadow"};
        float[][] values = {{0.3f, -0.3f}, {0.4f, -0.4f}, {1.5f, 0.6f}, {1f, -1f}, {2f, 0f}, {1f, -1f}, {1f, -1f},
            {1f, -1f}, {1.75f, 0.25f}, {1f, 0f}, {300f, -300f}};
        // Rule 2i checks values[i][0] and rule 2i + 1 checks values[i][1]; for example contrast
        // 1.5 must darken the dark pixel's red and lighten the light one's, and highlights or
        // shadow must move only their own pixel, leaving the other within 2.
        List<Predicate<int[][]>> rules = Arrays.asList(
            r -> all(s, r, 1), r -> all(s, r, -1),
            r -> r[2][0] > s[2][0] && r[2][2] < s[2][2], r -> r[2][0] < s[2][0] && r[2][2] > s[2][2],
            r -> r[0][0] < s[0][0] && r[1][0] > s[1][0], r -> r[0][0] > s[0][0] && r[1][0] < s[1][0],
            r -> !Arrays.equals(r[0], s[0]), r -> !Arrays.equals(r[0], s[0]),
            r -> r[0][0] - r[0][2] > s[0][0] - s[0][2], r -> r[0][0] == r[0][1] && r[0][1] == r[0][2],
            r -> r[2][1] < r[2][0], r -> r[2][1] > r[2][0],
            r -> r[2][0] > r[2][2], r -> r[2][0] < r[2][2],
            r -> all(s, r, 1), r -> all(s, r, -1),
            r -> r[2][0] > s[2][0], r -> r[2][0] < s[2][0],
            r -> r[1][0] > s[1][0] && Math.abs(r[0][0] - s[0][0]) <= 2, r -> r[1][0] < s[1][0] && Math.abs(r[0][0] - s[0][0]) <= 2,
            r -> r[0][0] > s[0][0] && Math.abs(r[1][0] - s[1][0]) <= 2, r -> r[0][0] < s[0][0] && Math.abs(r[1][0] - s[1][0]) <= 2);
        for (int i = 0; i < names.length; i++)
        {
            for (int k = 0; k < 2; k++)
            {
                AdjustValues v = new AdjustValues();
                // The setter is found by name, so a missing set_ method throws and fails the test.
                AdjustValues.class.getMethod("set_" + names[i], float.class).invoke(v, values[i][k]);
                AdjustFilter filter = new AdjustFilter(src, null);
                filter.setParams(v);
                int[][] r = rgb(filter.process());
                // On failure the message gives the adjustment, its value and the resulting
                // channels.
                assertTrue(names[i] + " " + values[i][k] + " " + Arrays.deepToString(r), rules.get(2 * i + k).test(r));
            }
        }
    }

    @Test
    public void effectLooksAreDistinctAndLeaveTheSourceAlone()
    {
        // 32 columns of different colours, so every look has plenty of pixels to change.
        Image src = image(32, 8, x -> Color.rgb(x * 8, 255 - x * 6, (x * 37) % 256));
        int[] before = pixels(src);
        List<int[]> looks = new ArrayList<>();
        EffectFilter effect = new EffectFilter(src, null);
        assertTrue(effect.isTrivial());
        assertArrayEquals(before, pixels(effect.process()));
        // 30 colour effects and 16 gray ones give 46 outputs.
        for (int type = 1; type <= 30; type++)
        {
            effect.setType(type);
            looks.add(pixels(effect.process()));
        }
        EffectGray gray = new EffectGray(src, null);
        for (int type = 1; type <= 16; type++)
        {
            gray.setType(type);
            looks.add(pixels(gray.process()));
        }
        assertArrayEquals(before, pixels(src));
        // Every look must differ from the source and from every earlier look, checked pair by
        // pair.
        for (int i = 0; i < looks.size(); i++)
        {
            assertFalse("look " + i, Arrays.equals(before, looks.get(i)));
            for (int j = 0; j < i; j++)
            {
                assertFalse("looks " + j + " and " + i, Arrays.equals(looks.get(j), looks.get(i)));
            }
        }
    }

    /**
     * Colour as a function of the column alone, so every row of the image is the same.
     */
    private interface Column
    {
        int colour(int x);
    }

    private static Image image(int w, int h, Column column)
    {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                bitmap.setPixel(x, y, column.colour(x));
            }
        }
        return new Image(bitmap);
    }

    private static int[] pixels(Image image)
    {
        Bitmap b = image.getBitmap();
        int[] out = new int[b.getWidth() * b.getHeight()];
        // A stride of the width lays rows out one after another, giving index y * width + x.
        b.getPixels(out, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return out;
    }

    /**
     * Splits each pixel into red, green and blue, dropping alpha.
     */
    private static int[][] rgb(Image image)
    {
        int[] p = pixels(image);
        int[][] out = new int[p.length][];
        for (int i = 0; i < p.length; i++)
        {
            out[i] = new int[]{Color.red(p[i]), Color.green(p[i]), Color.blue(p[i])};
        }
        return out;
    }

    /** Every channel of every pixel moved in direction sign. */
    private static boolean all(int[][] s, int[][] r, int sign)
    {
        for (int i = 0; i < s.length; i++)
        {
            for (int c = 0; c < 3; c++)
            {
                // A zero change also fails, so every channel must move strictly in the given
                // direction.
                if (Integer.signum(r[i][c] - s[i][c]) != sign)
                {
                    return false;
                }
            }
        }
        return true;
    }
}
