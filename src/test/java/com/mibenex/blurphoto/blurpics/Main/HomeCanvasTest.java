/*
 * Sends synthetic touch streams to the editor's canvas overlay and checks the resulting layer
 * geometry, selection and undo history. Each test starts from a fresh editor built in openHome.
 * touch and twoPointers stamp events with a clock that advances 16 ms per event, so gestures have
 * a plausible timing. assertCorner reads the first foreground's bounding size and where its image
 * pixel (0,0) ended up, which together show moves, scales and flips; canvas reads the session
 * through the application.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.Layers.LayerRemoveView;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;
import com.mibenex.blurphoto.blurpics.Toolbars.BaseToolbar;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home editor on a 200x100 background with one 40x40 foreground at (0,0): selecting, moving,
 * scaling, rotating, removing, cloning and flipping layers, each one undo step.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCanvasTest
{
    /**
     * Home toolbar positions of the clone and vertical flip items.
     */
    private static final int CLONE = 10;
    private static final int FLIP_V = 14;

    private View root;
    private View overlay;
    /**
     * Event time shared by all synthetic events; openHome starts it at the current uptime.
     */
    private long time;

    @Before
    public void openHome()
    {
        root = TestApp.openEditor(TestApp.canvas(TestApp.photo(200, 100, Color.WHITE, Color.BLACK),
            TestApp.photo(40, 40, Color.RED, Color.RED))).get().getWindow().getDecorView();
        // All canvas touches are dispatched to this overlay view.
        overlay = root.findViewById(R.id.canvas_overlay);
        time = SystemClock.uptimeMillis();
    }

    @Test
    public void tapSelectsTheLayerUnderTheFingerAndNamesIt()
    {
        // (150,80) lies outside the 40x40 foreground, so only the background is hit and no layer
        // is active (index -1).
        tap(150, 80);
        assertEquals(-1, canvas().activeIndex());
        assertEquals("Background", toastText());

        // (20,20) lies inside the foreground at index 0.
        tap(20, 20);
        assertEquals(0, canvas().activeIndex());
        assertEquals("Foreground", toastText());
        // A tap moves nothing and adds no undo step.
        assertCorner(40, 40, 0, 0);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_history_undo).getVisibility());
    }

    @Test
    public void dragMovesTheActiveLayerAsOneStepThatTheHistoryButtonsUndoAndRedo()
    {
        View undo = root.findViewById(R.id.btn_history_undo);
        View redo = root.findViewById(R.id.btn_history_redo);
        assertEquals(View.INVISIBLE, undo.getVisibility());

        // Down at (20,20), moves to (26,22) through (50,30), up at (50,30): the finger travels
        // (30,10), so the corner goes from (0,0) to (30,10).
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i <= 5; i++)
        {
            touch(MotionEvent.ACTION_MOVE, 20 + 6 * i, 20 + 2 * i);
        }
        touch(MotionEvent.ACTION_UP, 50, 30);
        assertCorner(40, 40, 30, 10);
        // One step is recorded: undo can be clicked, redo cannot.
        assertTrue(undo.isClickable());
        assertFalse(redo.isClickable());

        // Undo returns the layer to (0,0) and leaves only redo available; redo then restores
        // (30,10).
        undo.performClick();
        assertCorner(40, 40, 0, 0);
        assertFalse(undo.isClickable());
        assertTrue(redo.isClickable());

        redo.performClick();
        assertCorner(40, 40, 30, 10);
        assertFalse(redo.isClickable());
    }

    @Test
    public void twoFingersScaleAndRotateTheActiveLayerAboutTheirCentre()
    {
        // Fingers at (10,20) and (30,20), 20 apart along x, move to (20,0) and (20,40), 40 apart
        // along y. The midpoint stays at (20,20), giving scale 2 and a quarter turn.
        twoFingers(new float[] {10, 20, 30, 20}, new float[] {20, 0, 20, 40});

        // Twice the size and a quarter turn clockwise on screen about (20,20): image pixel (0,0),
        // at (0,0) before, lands at (60,-20); pixel (40,40) at (-20,60).
        Quad quad = canvas().layerAtIndex(0).quad();
        assertEquals(60f, quad.ll().x, 0.01f);
        assertEquals(-20f, quad.ll().y, 0.01f);
        assertEquals(-20f, quad.tr().x, 0.01f);
        assertEquals(60f, quad.tr().y, 0.01f);

        // The whole gesture is one step, so a single undo restores the 40x40 layer at (0,0).
        root.findViewById(R.id.btn_history_undo).performClick();
        assertCorner(40, 40, 0, 0);
    }

    @Test
    public void longPressOnALayerOffersItsRemovalAsOneUndoStep()
    {
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        // Holding past the long-press timeout before lifting makes this a long press rather than a
        // tap.
        TestApp.idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(MotionEvent.ACTION_UP, 20, 20);

        View remove = root.findViewById(R.id.layer_remove_button);
        // The remove button is shown inside a LayerRemoveView.
        assertTrue(remove.getParent() instanceof LayerRemoveView);
        remove.performClick();
        // layersCount counts foregrounds only: it goes from 1 to 0 here and to 2 after a clone.
        assertEquals(0, canvas().layersCount());
        // The button is taken away once used.
        assertNull(root.findViewById(R.id.layer_remove_button));

        root.findViewById(R.id.btn_history_undo).performClick();
        assertEquals(1, canvas().layersCount());
    }

    @Test
    public void cloneAndFlipFromTheToolbarActOnTheActiveLayer()
    {
        clickToolbarItem(CLONE);
        assertEquals(2, canvas().layersCount());
        // The clone is added at index 1 and becomes active, so the flip below applies to it.
        assertEquals(1, canvas().activeIndex());
        float offset = Bridge.dpToPixel(20);
        // The clone is shifted 20 dp along x from the original at x 0.
        assertEquals(offset, canvas().layerAtIndex(1).quad().ll().x, 0.01f);

        clickToolbarItem(FLIP_V);
        Quad flipped = canvas().layerAtIndex(1).quad();
        assertEquals(offset, flipped.ll().x, 0.01f);
        // A vertical flip of a 40-high layer moves image pixel (0,0) from y 0 to y 40; x is
        // unchanged.
        assertEquals(40f, flipped.ll().y, 0.01f);
        // The original at index 0 is left untouched.
        assertCorner(40, 40, 0, 0);

        // The first undo reverts the flip and the second the clone: two separate steps.
        root.findViewById(R.id.btn_history_undo).performClick();
        assertEquals(0f, canvas().layerAtIndex(1).quad().ll().y, 0.01f);
        root.findViewById(R.id.btn_history_undo).performClick();
        assertEquals(1, canvas().layersCount());
    }

    @Test
    public void aToolbarCellThatHeldAPressedItemTakesTapsWhenReused()
    {
        BaseToolbar toolbar = root.findViewById(R.id.quasatro_toolbar);
        List<ToolbarItem> items = new ArrayList<>();
        items.add(new ResourceItem(R.drawable.icn_move, "Held", 3, 0));
        items.add(new ResourceItem(R.drawable.icn_move, "Plain", 1, 0));
        // -1 selects no item, as in TextColorToobar.
        toolbar.loadItems(items, -1, null, false);
        TestApp.idle(500);
        // The held item becomes a plain one; its cell is bound again.
        items.set(0, items.get(1));
        toolbar.setSelectedItem(-1);
        TestApp.idle(500);

        List<Integer> tapped = new ArrayList<>();
        // Records the position each tap reports.
        toolbar.setClickListener((item, position, selected) -> tapped.add(position));
        for (int i = 0; i < 2; i++)
        {
            View cell = toolbar.findViewHolderForAdapterPosition(i).itemView;
            // No cell may still show a pressed state from its earlier binding.
            assertFalse(cell.isPressed());
            // A down and an up 50 ms later, both at (5,5) inside the cell, form one tap.
            cell.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
            cell.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            TestApp.idle(500);
        }
        // Both cells must have taken their tap, in order.
        assertEquals(Arrays.asList(0, 1), tapped);
    }

    private static Canvas canvas()
    {
        return QuasatroApplication.get().getCanvas();
    }

    /** The first foreground has size w x h and its image pixel (0,0) lies at (x,y). */
    private static void assertCorner(float w, float h, float x, float y)
    {
        // Width and height come from the bounding rect; ll is where image pixel (0,0) lies.
        RectF rect = canvas().layerAtIndex(0).boundingRect();
        assertEquals(w, rect.width(), 0.01f);
        assertEquals(h, rect.height(), 0.01f);
        PointF ll = canvas().layerAtIndex(0).quad().ll();
        assertEquals(x, ll.x, 0.01f);
        assertEquals(y, ll.y, 0.01f);
    }

    private static String toastText()
    {
        // Reads the text of the most recent toast's view with id text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private void clickToolbarItem(int position)
    {
        BaseToolbar toolbar = root.findViewById(R.id.quasatro_toolbar);
        // Scrolled into view first so its holder exists; the waits let binding and the click's
        // work finish.
        toolbar.scrollToPosition(position);
        TestApp.idle(500);
        toolbar.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle(500);
    }

    private void tap(float x, float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y)
    {
        // Each event comes 16 ms after the previous one.
        time += 16;
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Two fingers down at from {x0,y0,x1,y1}, moved to to in one step, then lifted. */
    private void twoFingers(float[] from, float[] to)
    {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Pointer index 1 is encoded into the action bits, so these actions are the second finger
        // going down or up.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        // The first finger goes down alone at from[0],from[1] and the second joins; both move once
        // to their places in to. The second lifts first, then the first lifts at its new place.
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        twoPointers(pointerDown, props, from);
        twoPointers(MotionEvent.ACTION_MOVE, props, to);
        twoPointers(pointerUp, props, to);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private void twoPointers(int action, MotionEvent.PointerProperties[] props, float[] xy)
    {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++)
        {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 16;
        // Two pointers with pressure and size 1, x and y precision 1, and all other fields 0.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
