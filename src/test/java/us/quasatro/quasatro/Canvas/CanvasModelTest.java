/*
 * Exercises the canvas model under Robolectric: copying and resizing, the special indices -1 and
 * -2, undo and redo through composed state objects, the cap on cloned layers, and committing null
 * to history. Each test builds a canvas from blank ARGB bitmaps through the two helpers, changes
 * it through Canvas methods, then checks bounding rects, alpha and object identity. The last test
 * resets the application-wide session, so it works on shared application state rather than on a
 * local canvas alone.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.Validator;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CanvasModelTest
{
    /**
     * Wraps a blank w by h ARGB_8888 bitmap; its pixels are transparent, so only its size matters
     * to the tests.
     */
    private static Image image(int w, int h)
    {
        return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /**
     * Builds a canvas whose background is bgW x bgH and whose one foreground, at index 0, is fgW x
     * fgH; the Images are made only to hand their bitmaps on.
     */
    private static Canvas canvas(int bgW, int bgH, int fgW, int fgH)
    {
        return TestApp.canvas(image(bgW, bgH).getBitmap(), image(fgW, fgH).getBitmap());
    }

    @Test
    public void cloneAndResizeLeaveTheOriginalAlone()
    {
        Canvas original = canvas(400, 200, 100, 50);
        Image fgImage = original.layerAtIndex(0).image();
        // The copy's quad, image and alpha are all changed, and the three asserts below check that
        // the original's layer 0 kept its rect, the very same Image object and full alpha.
        Canvas copy = original.clone();
        copy.move(-1, new PointF(5, 7));
        copy.setLayerImage(0, image(3, 3));
        copy.layerAtIndex(0).setAlpha(0.3f);
        // A foreground quad starts at the origin with its image's size, here 100 x 50.
        assertEquals(new RectF(0, 0, 100, 50), original.layerAtIndex(0).boundingRect());
        assertSame(fgImage, original.layerAtIndex(0).image());
        assertEquals(1f, original.layerAtIndex(0).alpha(), 0f);

        // Every image shrinks by the background's ratio; quads stay in view pixels.
        int max = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
        // MINI scales every image by max / 400, the background's width; a max of 200 would give a
        // foreground 100 * 200 / 400 = 50 wide, and the 0.5 delta allows for rounding.
        Canvas mini = original.resize(Validator.CanvasScale.CANVAS_SCALE_MINI);
        assertEquals(max, mini.layer().image().width(), 0f);
        assertEquals(100f * max / 400, mini.layerAtIndex(0).image().width(), 0.5f);
        // The rect is unchanged: resizing scales the pixels, while quads stay in view coordinates.
        assertEquals(new RectF(0, 0, 100, 50), mini.layerAtIndex(0).boundingRect());
        // CUT keeps the background at its full 400 pixel width.
        assertEquals(400f, original.resize(Validator.CanvasScale.CANVAS_SCALE_CUT).layer().image().width(), 0f);
    }

    @Test
    public void minusOneIsTheWholeCanvasAndMinusTwoTheBackgroundAlone()
    {
        Canvas canvas = canvas(100, 50, 20, 20);
        ForegroundLayer fg = canvas.layerAtIndex(0);
        // The shadow is created before the move so that it has a quad that can follow the layer.
        fg.initShadow();
        canvas.move(-1, new PointF(10, 0));
        // The 100 x 50 background shifted by 10 on x gives (10, 0, 110, 50), and the shadow moves
        // by the same amount.
        assertEquals(new RectF(10, 0, 110, 50), canvas.layer().boundingRect());
        assertEquals(new RectF(10, 0, 30, 20), fg.shadowQuad().boundingRect());
        // Index -2 moves only the background back, so the foreground keeps its +10 shift and the
        // two no longer line up.
        canvas.move(-2, new PointF(-10, 0));
        assertEquals(new RectF(0, 0, 100, 50), canvas.layer().boundingRect());
        assertEquals(new RectF(10, 0, 30, 20), fg.boundingRect());

        // The background is fitted into 200 x 400: a scale of 2 makes it 200 x 100, centred at top
        // (400 - 100) / 2 = 150; the foreground at (10, 0, 30, 20) gets the same transform and
        // lands at (20, 150, 60, 190).
        canvas.transformToRect(-1, new RectF(0, 0, 200, 400), true);
        assertEquals(new RectF(0, 150, 200, 250), canvas.layer().boundingRect());
        assertEquals(new RectF(20, 150, 60, 190), fg.boundingRect());
        // Fitting with -2 maps only the background back to 100 x 50; the foreground stays where
        // the previous step put it.
        canvas.transformToRect(-2, new RectF(0, 0, 100, 50), true);
        assertEquals(new RectF(0, 0, 100, 50), canvas.layer().boundingRect());
        assertEquals(new RectF(20, 150, 60, 190), fg.boundingRect());

        // A new background image keeps the quad.
        Image other = image(30, 30);
        // The quad is not resized to the 30 x 30 image.
        canvas.setLayerImage(-2, other);
        assertSame(other, canvas.layer().image());
        assertEquals(new RectF(0, 0, 100, 50), canvas.layer().boundingRect());
    }

    @Test
    public void statesUndoAndRedo()
    {
        Canvas canvas = canvas(100, 50, 20, 20);
        ForegroundLayer fg = canvas.layerAtIndex(0);
        Layer oldBackground = canvas.layer();
        Image before = fg.image();
        Image after = image(20, 20);
        ForegroundLayer added = new ForegroundLayer();

        // Each state is built before the change it covers and appended to one CombinedState, so a
        // single undo or redo replays the whole step.
        CombinedState step = new CombinedState();
        step.append(new QuadState(fg));
        step.append(new AlphaState(fg));
        step.append(new LayerImageState(canvas, 0));
        canvas.move(0, new PointF(4, 4));
        fg.setAlpha(0.5f);
        // No blend state is appended, yet the undo check below expects normal, so the test relies
        // on AlphaState also restoring the blend.
        fg.setBlend(BlendMode.values()[1]);
        canvas.setLayerImage(0, after);
        canvas.addLayer(added);
        step.append(new CanvasState(canvas, added));      // built after an add
        step.append(new CanvasState(canvas, fg));         // built before a remove
        canvas.removeLayer(0);
        // Captures the current background before setLayer replaces it.
        step.append(new CanvasLayerState(canvas, canvas.layer()));
        canvas.setLayer(new Layer());

        // After undo, fg is back at the origin with alpha 1, normal blend and its first image, the
        // old background is back, and both the add and the remove are reverted, leaving fg alone
        // at index 0.
        step.undo();
        assertEquals(new RectF(0, 0, 20, 20), fg.boundingRect());
        assertEquals(1f, fg.alpha(), 0f);
        assertEquals(BlendMode.normal, fg.blend());
        assertSame(before, fg.image());
        assertSame(oldBackground, canvas.layer());
        assertEquals(1, canvas.layersCount());
        assertSame(fg, canvas.layerAtIndex(0));

        step.redo();
        // The redone move of (4, 4) on the 20 x 20 quad gives (4, 4, 24, 24); since fg is removed
        // again, added is the only layer and becomes active at index 0.
        assertEquals(new RectF(4, 4, 24, 24), fg.boundingRect());
        assertEquals(0.5f, fg.alpha(), 0f);
        assertSame(after, fg.image());
        assertNotSame(oldBackground, canvas.layer());
        assertEquals(1, canvas.layersCount());
        assertSame(added, canvas.layerAtIndex(0));
        assertEquals(0, canvas.activeIndex());
    }

    @Test
    public void cloneActiveLayerStopsAtTheLimit()
    {
        Canvas canvas = canvas(100, 50, 20, 20);
        ForegroundLayer clone = canvas.cloneActiveLayer(new PointF(20, 0));
        // The clone is offset by (20, 0) from the active layer at (0, 0, 20, 20).
        assertEquals(new RectF(20, 0, 40, 20), clone.boundingRect());
        // The loop ends once cloneActiveLayer returns null, within 100 tries, and the count must
        // then sit exactly at MAX_LAYERS.
        for (int i = 0; i < 100 && null != clone; ++i)
        {
            clone = canvas.cloneActiveLayer(new PointF(1, 0));
        }
        assertEquals(CanvasCore.MAX_LAYERS, canvas.layersCount());
        canvas.removeLayer(0);
        // With no active layer, cloning returns null even though the count is now below the limit.
        canvas.setActiveIndex(-1);
        assertNull(canvas.cloneActiveLayer(new PointF(1, 0)));
    }

    @Test
    public void commitOfNullRecordsNothing()
    {
        QuasatroApplication app = QuasatroApplication.get();
        // Resetting the session gives a known empty history before the commit.
        app.resetSession(canvas(100, 50, 20, 20));
        app.commitToHistory(null);
        assertTrue(app.getHistory().isEmpty());
    }
}
