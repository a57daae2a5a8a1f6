/*
 * Drives a StrengthLineRenderer with horizontal strokes on 100 x 50 masks and reads the alpha of
 * single pixels of its current mask; going by the inline comments, mode 0 paints and mode 1
 * erases. The active image and the item must be set before points are added, and undo and redo
 * switch the renderer to the layer of the stroke they replay.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The refine brush: paint and erase into the blend masks of layers, with one history for all.
 */
@RunWith(RobolectricTestRunner.class)
public class StrengthLineRendererTest
{
    private static Image mask(int alpha)
    {
        Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // Red at the given alpha; only the alpha byte is read back.
        b.eraseColor(alpha << 24 | 0xFF0000);
        return new Image(b);
    }

    private static int alpha(StrengthLineRenderer r, int x, int y)
    {
        // The unsigned shift leaves the alpha byte alone, in the range 0 to 255.
        return r.currentMask().getBitmap().getPixel(x, y) >>> 24;
    }

    private static void stroke(StrengthLineRenderer r, int layer, float strength, int mode, float y)
    {
        // 0.2 of the 50 pixel height gives the 10 pixel radius.
        r.addItem(0.2f, layer, 100, 50);                  // radius 10 px
        // Both points lie inside the 100 x 50 mask, so each is accepted; the line runs from x 20
        // to x 80 at height y.
        assertTrue(r.addPoint(new PointF(20, y), strength, mode));
        assertTrue(r.addPoint(new PointF(80, y), strength, mode));
    }

    @Test
    public void paintAndEraseFollowStrengthAndStayInsideTheBrush()
    {
        StrengthLineRenderer r = new StrengthLineRenderer();
        r.setActiveImage(mask(0));
        stroke(r, 0, 0f, 0, 25);                          // strength 0: a hard brush
        // y 33 is 8 pixels from the line at 25, inside the radius, so it is fully painted; y 5 is
        // 20 pixels away and keeps alpha 0.
        assertEquals(255, alpha(r, 50, 25));
        assertEquals(255, alpha(r, 50, 33));
        assertEquals(0, alpha(r, 50, 5));

        // Strength 1 fades from the middle of the line to the brush edge.
        stroke(r, 0, 1f, 1, 25);
        int middle = alpha(r, 50, 25), edge = alpha(r, 50, 33);
        // The soft erase takes the centre below 30 and the 8 pixel point to somewhere between that
        // and full.
        assertTrue(middle < 30 && middle < edge && edge < 255);
        assertFalse(r.addPoint(new PointF(500, 500), 1f, 1));   // out of reach
        // A hard erase along the same line clears the centre completely.
        stroke(r, 0, 0f, 1, 25);
        assertEquals(0, alpha(r, 50, 25));
    }

    @Test
    public void undoAndRedoRebuildTheMaskOfTheStrokesLayer()
    {
        StrengthLineRenderer r = new StrengthLineRenderer();
        r.setActiveImage(mask(255));
        stroke(r, 0, 0f, 1, 25);                          // erase on layer 0
        // The mask object layer 0 holds right after its erase.
        Image held = r.currentMask();
        // The renderer switches to layer 1 before that layer's mask is given to it.
        r.changeParams(1, 100, 50);
        r.setActiveImage(mask(0));
        stroke(r, 1, 0f, 0, 10);                          // paint on layer 1
        assertEquals(255, alpha(r, 50, 10));

        // The first undo removes the paint stroke, makes layer 1 active again and returns y 10 to
        // alpha 0.
        r.undo();
        assertEquals(1, r.active());
        assertEquals(0, alpha(r, 50, 10));
        // The second undo returns to layer 0 and rebuilds its mask as it was before the erase,
        // opaque at y 25, leaving no more history.
        r.undo();
        assertEquals(0, r.active());
        assertEquals(255, alpha(r, 50, 25));
        assertFalse(r.canUndo());
        // The mask the layer held stays as it was; the rebuilt one is new.
        assertNotSame(held, r.currentMask());
        assertEquals(0, held.getBitmap().getPixel(50, 25) >>> 24);

        // Once the renderer holds a layer's mask, a later image does not replace it.
        r.setActiveImage(mask(7));
        r.redo();
        // Redoing the erase clears y 25, while y 5 outside the brush reads 255 and not 7, so the
        // rebuild starts from layer 0's own mask.
        assertEquals(0, alpha(r, 50, 25));
        assertEquals(255, alpha(r, 50, 5));
        // The paint stroke on layer 1 is still there to redo.
        assertTrue(r.canRedo());
        // A new stroke drops what could be redone.
        stroke(r, 0, 0f, 0, 25);
        assertFalse(r.canRedo());
        // A hard paint over the erased line brings layer 0 back to 255.
        assertEquals(255, alpha(r, 50, 25));
    }
}
