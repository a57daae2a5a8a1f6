/*
 * Round-trips a canvas through the application's serializer and checks that layers, quads, flags,
 * colours and pixels survive, and that a missing or malformed session file reads back as an
 * invalid canvas. Serializing and reading both finish on callbacks, so each waits through
 * TestApp.idleUntil until its flag is set, and the write must be complete before the read starts.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import us.quasatro.quasatro.General.QuasatroApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest
{
    private static Canvas readBack()
    {
        // A one-element array lets the lambda hand out the canvas; the method blocks in idleUntil
        // until the callback has filled it.
        final Canvas[] read = new Canvas[1];
        QuasatroApplication.get().getSerializer().deserialize(canvas -> read[0] = canvas);
        TestApp.idleUntil(() -> null != read[0]);
        return read[0];
    }

    @Test
    public void layersQuadsFlagsAndPixelsComeBack()
    {
        // Going by the asserts below, each bitmap shows its first colour at the corner and its
        // second at the centre, so pixel reads reveal whether the image data survived.
        Canvas canvas = TestApp.canvas(TestApp.photo(60, 40, 0xFF112233, 0xFFFFFFFF),
            TestApp.photo(20, 20, 0x00000000, 0xFFFF0000), TestApp.photo(10, 10, 0xFF00FF00, 0xFF00FF00));
        ForegroundLayer fg = canvas.layerAtIndex(0);
        fg.setAlpha(0.4f);
        fg.setBlend(BlendMode.values()[2]);
        fg.setBlendMask(Image.createFromBitmap(TestApp.photo(20, 20, 0x80000000, 0xFF000000)));
        fg.initShadow();
        // The shadow is moved off its starting place so that the equality check after reading
        // compares a quad that is not the default.
        fg.moveShadow(new int[] {1, 2}, new PointF(3, 9));
        fg.setShadowBlur(0.1f);
        fg.setIsText(true);
        fg.setIsCutout(true);
        fg.setCutContour(new ArrayList<>(Arrays.asList(new PointF(1, 2), new PointF(5, 2), new PointF(5, 8))));
        canvas.setBackgroundMaskColor(new Color(0.2f, 0.4f, 0.6f, 0.5f));
        // Moving the 60 x 40 background by (7, 3) gives the expected (7, 3, 67, 43) after reading.
        canvas.move(-1, new PointF(7, 3));
        canvas.setActiveIndex(0);
        final boolean[] written = new boolean[1];
        QuasatroApplication.get().getSerializer().serialize(canvas, c -> written[0] = true);
        TestApp.idleUntil(() -> written[0]);

        Canvas read = readBack();

        assertEquals(2, read.layersCount());
        assertEquals(0, read.activeIndex());
        assertTrue(read.hasBackgroundMask());
        assertEquals(new Color(0.2f, 0.4f, 0.6f, 0.5f), read.getBackgroundMaskColor());
        assertEquals(new RectF(7, 3, 67, 43), read.layer().boundingRect());
        // The centre of the background, where its second colour lies.
        assertEquals(0xFFFFFFFF, read.layer().image().getBitmap().getPixel(30, 20));
        ForegroundLayer back = read.layerAtIndex(0);
        assertEquals(0.4f, back.alpha(), 0f);
        assertEquals(BlendMode.values()[2], back.blend());
        assertEquals(0, back.image().getBitmap().getPixel(0, 0));
        assertEquals(0xFFFF0000, back.image().getBitmap().getPixel(10, 10));
        assertTrue(back.shadowQuad().equals(fg.shadowQuad()));
        assertEquals(0.1f, back.shadowBlur(), 0f);
        // The cutout flag must stay on the foreground only and not spread to the background.
        assertTrue(back.isText() && back.isCutout() && null != back.blendMask() && !read.layer().isCutout());
        assertEquals(fg.getCutContour().toString(), back.getCutContour().toString());
        // The second foreground got neither a shadow nor the text flag, so flags must not leak
        // from one layer to another.
        assertFalse(read.layerAtIndex(1).hasShadow() || read.layerAtIndex(1).isText());
    }

    @Test
    public void noSessionOrADamagedOneGivesAFreshCanvas() throws Exception
    {
        // An empty Canvas leaves nothing valid to read back.
        QuasatroApplication.get().resetSession(new Canvas());
        assertFalse(readBack().isValid());

        File dir = new File(QuasatroApplication.get().getFilesDir(), "session");
        dir.mkdirs();
        // Writes a few bytes where the reader looks for the session; they are too short to be a
        // canvas, and reading must still call back with an invalid canvas instead of failing.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "canvas.dat")))
        {
            out.write(new byte[] {0, 0, 0, 1, 0, 0});
        }
        assertFalse(readBack().isValid());
    }
}
