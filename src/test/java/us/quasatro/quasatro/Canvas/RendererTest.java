/*
 * Builds small canvases from solid-colour bitmaps, places and styles the foregrounds, then reads
 * single pixels of the export or asks which layer index a view point hits. Channels are compared
 * within 2 to allow for rounding in blending, and alpha is always expected to be opaque because
 * the background is.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The composition the home screen shows and exports, and which layer a point hits.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest
{
    /**
     * Opaque background whose channels make multiply and half-alpha results easy to work out by
     * hand.
     */
    private static final int GROUND = android.graphics.Color.rgb(200, 100, 40);

    private static Bitmap plain(int w, int h, int color)
    {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void assertRgb(int r, int g, int b, int pixel)
    {
        assertEquals("red", r, android.graphics.Color.red(pixel), 2);
        assertEquals("green", g, android.graphics.Color.green(pixel), 2);
        assertEquals("blue", b, android.graphics.Color.blue(pixel), 2);
        assertEquals("alpha", 255, android.graphics.Color.alpha(pixel), 2);
    }

    @Test
    public void exportDrawsTheForegroundWhereItsQuadLiesWithItsAlphaAndBlend()
    {
        // A 40 x 20 background with a gray foreground at index 0 and a white one at index 1, both
        // 10 x 10 at the origin.
        Canvas canvas = TestApp.canvas(plain(40, 20, GROUND), plain(10, 10, android.graphics.Color.rgb(128, 128, 128)),
            plain(10, 10, android.graphics.Color.WHITE));
        // Layer 0 now covers (5, 5, 15, 15); multiplying by gray 128 roughly halves the ground,
        // giving (100, 50, 20).
        canvas.move(0, new PointF(5, 5));
        canvas.layerAtIndex(0).setBlend(BlendMode.multiply);
        // Layer 1 now covers (25, 5, 35, 15); white at alpha 0.5 over the ground gives 200 + 55 /
        // 2 ≈ 228, 100 + 155 / 2 ≈ 178 and 40 + 215 / 2 ≈ 148.
        canvas.move(1, new PointF(25, 5));
        canvas.layerAtIndex(1).setAlpha(0.5f);

        Bitmap image = Renderer.exportImage(canvas).getBitmap();
        assertEquals(40, image.getWidth());
        assertEquals(20, image.getHeight());
        // The point (2, 2) lies outside both foreground quads, so it shows the ground.
        assertRgb(200, 100, 40, image.getPixel(2, 2));
        assertRgb(100, 50, 20, image.getPixel(10, 10));
        assertRgb(228, 178, 148, image.getPixel(30, 10));

        // The view is zoomed out to half size: the bitmap keeps the background's resolution.
        canvas.zoom(-1, 0.5f, 0.5f, new PointF(0, 0));
        // The same pixels are read at the same places as before the zoom, so the export maps back
        // to background pixels rather than view pixels.
        Bitmap bitmap = Renderer.exportBitmap(canvas);
        assertEquals(40, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        assertRgb(100, 50, 20, bitmap.getPixel(10, 10));
        assertRgb(228, 178, 148, bitmap.getPixel(30, 10));
    }

    @Test
    public void aPointHitsTheTopmostLayerThatIsOpaqueThere()
    {
        Bitmap halfClear = plain(20, 20, android.graphics.Color.RED);
        // Clearing to 0 makes the bitmap fully transparent, then the loop repaints only columns 10
        // to 19 red.
        halfClear.eraseColor(0);
        for (int y = 0; y < 20; y++)
        {
            for (int x = 10; x < 20; x++)
            {
                halfClear.setPixel(x, y, android.graphics.Color.RED);
            }
        }
        Canvas canvas = TestApp.canvas(plain(60, 40, GROUND), plain(20, 20, android.graphics.Color.BLUE), halfClear);

        // Layer 1 lies on top and is opaque at x 15, so it wins; at x 5 it is clear, so the blue
        // layer 0 is hit; (30, 30) lies outside both 20 x 20 quads and gives -1, since the
        // background is never returned.
        assertEquals(1, Renderer.layerAtPoint(canvas, new PointF(15, 5)));
        assertEquals(0, Renderer.layerAtPoint(canvas, new PointF(5, 5)));
        assertEquals(-1, Renderer.layerAtPoint(canvas, new PointF(30, 30)));

        // Flipped horizontally, the opaque half is on the left.
        canvas.flip(1, false);
        // After the flip the opaque columns are x 0 to 9, so the two answers swap.
        assertEquals(1, Renderer.layerAtPoint(canvas, new PointF(5, 5)));
        assertEquals(0, Renderer.layerAtPoint(canvas, new PointF(15, 5)));
    }
}
