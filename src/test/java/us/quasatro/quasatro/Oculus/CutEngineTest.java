/*
 * Runs the cut-out pieces on synthetic images of known shape and checks alpha at chosen pixels.
 * CutEngine is a worker thread: it is started, fed stroke masks with applyMask, polled until
 * progress reaches 100, and then resultMask is read; each mask gives a new result. LineRenderer
 * keeps stroke history with undo and redo. ObjectExtractor splits a mask into objects, and
 * Canvas.initCutouts turns those objects into layers as one history step.
 */
package us.quasatro.quasatro.Oculus;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.LineRenderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the cut-out jobs: the engine's segmentation of strokes, stroke history, object
 * extraction and the cut-out layers it gives.
 */
@RunWith(RobolectricTestRunner.class)
public class CutEngineTest
{
    @Test
    public void closedLoopCutsItsInteriorAndAnOpenStrokeItsOwnArea() throws Exception
    {
        // 100 x 100 white, black subject 25..75
        CutEngine engine = new CutEngine(0, new Image(TestApp.photo(100, 100, Color.WHITE, Color.BLACK)));
        // The worker must be running before masks are applied, or progress would never reach 100.
        engine.start();

        // A loop on the subject's edge: the band splits by colour along the edge
        engine.applyMask(strokes(25, 25, 75, 25, 75, 75, 25, 75, 25, 25));
        Image closed = result(engine);
        assertTrue(engine.contourClosed());
        // Inside the loop, both the centre and x = 26, just inside the subject edge, are kept; x =
        // 23, just outside it, and the far corner are cut away.
        assertEquals(255, alpha(closed, 50, 50));
        assertEquals(255, alpha(closed, 26, 50));
        assertEquals(0, alpha(closed, 23, 50));
        assertEquals(0, alpha(closed, 5, 5));

        // An open stroke across the middle at y = 50 yields no closed contour.
        engine.applyMask(strokes(10, 50, 90, 50));
        Image open = result(engine);
        assertFalse(engine.contourClosed());
        assertEquals(255, alpha(open, 12, 50));
        // With an open stroke, only the stroke's own area is kept: (12, 50) under it is opaque,
        // while (50, 30) is inside the subject but off the stroke and stays transparent.
        assertEquals(0, alpha(open, 50, 30));

        // The result outlives the worker and is reached through a duplicated handle
        long handle = engine.duplicateHandle();
        // Tells the worker to end; the join is capped so a worker that keeps running fails the
        // test instead of hanging.
        engine.setFinished();
        engine.join(5000);
        assertFalse(engine.isAlive());
        // The handle still gives back the very same Image instance after the thread has ended.
        assertSame(open, CutEngine.fromHandle(handle).resultMask());
    }

    @Test
    public void strokesAreUndoneRedoneAndDroppedByANewStroke()
    {
        // A 100 x 100 mask; a width of 0.1 gives the 10 px stroke noted on the strokes helper.
        LineRenderer renderer = new LineRenderer(100, 100, -1);
        renderer.addItem(0.1f, false);
        draw(renderer, 10, 20, 90, 20);
        // Snapshot after one stroke, to compare with the result of undo.
        int[] one = pixels(renderer.currentMask());
        // The erase stroke crosses the first one at x = 50, so (50, 20) is cleared.
        renderer.addEraseItem(0.1f);
        draw(renderer, 50, 10, 50, 30);
        assertEquals(0, alpha(renderer.currentMask(), 50, 20));
        int[] two = pixels(renderer.currentMask());

        renderer.undo();
        // Undo and redo must rebuild the mask pixel for pixel, not just roughly.
        assertArrayEquals(one, pixels(renderer.currentMask()));
        renderer.redo();
        assertArrayEquals(two, pixels(renderer.currentMask()));
        renderer.undo();
        renderer.undo();
        // Two undos empty the history, and the mask is clear again.
        assertEquals(0, renderer.getItemCount());
        assertEquals(0, alpha(renderer.currentMask(), 20, 20));

        // A smart stroke paints only where the guide allows; it drops the redo tail
        Bitmap guide = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        guide.eraseColor(Color.TRANSPARENT);
        guide.setPixel(40, 60, Color.BLACK);
        renderer.setGuide(new Image(guide));
        renderer.addItem(0.1f, true);
        draw(renderer, 10, 60, 90, 60);
        // The guide has one opaque pixel at (40, 60); the smart stroke paints there but not at
        // (60, 60), also on its path.
        assertEquals(255, alpha(renderer.currentMask(), 40, 60));
        assertEquals(0, alpha(renderer.currentMask(), 60, 60));
        // The new stroke replaced the two undone ones, so exactly one item remains and nothing can
        // be redone.
        assertEquals(1, renderer.getItemCount());
        assertFalse(renderer.canRedo());
    }

    @Test
    public void objectsAreSplitLargestFirstAndSpecksDropped()
    {
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        fill(mask, new Rect(60, 60, 70, 70));
        // Areas: the 10 x 10 square is 100 px, this 30 x 20 block 600 px, and the next 2 x 2 speck
        // 4 px, below the minimum of 10 passed to the extractor.
        fill(mask, new Rect(10, 10, 40, 30));
        fill(mask, new Rect(90, 5, 92, 7));
        ObjectExtractor extractor = new ObjectExtractor(new Image(mask), 10);

        // The speck is dropped, and index 0 is the largest object (600 px), ahead of the 100 px
        // square.
        assertEquals(2, extractor.count());
        assertEquals(new Rect(10, 10, 40, 30), extractor.bounds(0));
        assertEquals(600, extractor.area(0));
        assertEquals(new Rect(60, 60, 70, 70), extractor.bounds(1));
        // Each object's mask holds only its own pixels: the square shows in mask 1 but not in mask
        // 0.
        assertEquals(0, alpha(extractor.mask(0), 65, 65));
        assertEquals(255, alpha(extractor.mask(1), 65, 65));
        // The contour runs round the border pixels: 2 * (30 + 20) - 4 of them
        List<PointF> contour = extractor.contour(0);
        assertEquals(96, contour.size());
        for (PointF p : contour)
        {
            // Contour points lie on pixel centres: the border columns 10 and 39 and the border
            // rows 10 and 29, each plus 0.5.
            assertTrue(p.x == 10.5f || p.x == 39.5f || p.y == 10.5f || p.y == 29.5f);
        }
    }

    @Test
    public void cutOutLayersAreAddedAsOneUndoStep()
    {
        Canvas canvas = TestApp.canvas(TestApp.photo(100, 100, Color.WHITE, Color.BLACK));
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        fill(mask, new Rect(10, 10, 40, 40));
        // Two objects: a 30 x 30 square (900 px) and a 5 x 5 corner block (25 px), both above the
        // minimum of 10.
        fill(mask, new Rect(0, 45, 5, 50));

        CombinedState state = canvas.initCutouts(new ObjectExtractor(new Image(mask), 10));
        // The half-size mask is scaled up to the background: 20..80 and 0..10 x 90..100
        assertEquals(2, canvas.layersCount());
        Bitmap subject = canvas.layerAtIndex(0).image().getBitmap();
        // The 30 px wide object doubles to 60 px on the 100 px background.
        assertEquals(60, subject.getWidth());
        assertTrue(canvas.layerAtIndex(0).isCutout());
        // Layer pixel (2, 2) lies at (22, 22) on the background, outside the black 25..75 subject,
        // so it is white; (30, 30) lies at (50, 50) and is black.
        assertEquals(Color.WHITE, subject.getPixel(2, 2));
        assertEquals(Color.BLACK, subject.getPixel(30, 30));
        assertEquals(20f, canvas.layerAtIndex(0).boundingRect().left, 0.5f);

        // One undo removes both layers and one redo adds both back.
        state.undo();
        assertEquals(0, canvas.layersCount());
        state.redo();
        assertEquals(2, canvas.layersCount());
    }

    /** One 10 px stroke through the x, y pairs on a 100 x 100 mask. */
    private static Image strokes(float... xy)
    {
        LineRenderer renderer = new LineRenderer(100, 100, -1);
        renderer.addItem(0.1f, false);
        draw(renderer, xy);
        return renderer.currentMask();
    }

    /**
     * Puts down the first point, then 10 evenly spaced points per segment, the last landing
     * exactly on the segment's end; the division is in float, so the steps are exact fractions.
     */
    private static void draw(LineRenderer renderer, float... xy)
    {
        renderer.addPoint(new PointF(xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2)
        {
            for (int s = 1; s <= 10; s++)
            {
                renderer.addPoint(new PointF(xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10,
                    xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10));
            }
        }
    }

    private static Image result(CutEngine engine) throws InterruptedException
    {
        // Polls progress every 5 ms and fails after 20 s of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (engine.progress() < 100)
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        return engine.resultMask();
    }

    private static void fill(Bitmap bitmap, Rect r)
    {
        // Paints opaque white over the rectangle, right and bottom edges excluded, on a bitmap
        // that starts fully transparent.
        for (int y = r.top; y < r.bottom; y++)
        {
            for (int x = r.left; x < r.right; x++)
            {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
    }

    private static int alpha(Image image, int x, int y)
    {
        // The unsigned shift takes the top byte as alpha, 0..255, with no sign extension.
        return image.getBitmap().getPixel(x, y) >>> 24;
    }

    private static int[] pixels(Image image)
    {
        // All pixels in row order, so masks can be compared exactly.
        Bitmap b = image.getBitmap();
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }
}
