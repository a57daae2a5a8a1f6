/*
 * Feeds synthetic MotionEvents into UIInteraction and records each listener callback as a line in
 * log, then compares the whole list, so both the order of callbacks and their absence count. One
 * Recorder implements every listener interface and is handed to the constructor. A shared clock
 * moves 16 ms before each event, so events arrive as an even stream, and the slop is read from the
 * platform ViewConfiguration so the thresholds follow its configuration.
 */
package us.quasatro.quasatro.General;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The gesture rules the canvas screens rest on: tap against pan by the touch slop, long press,
 * pinch ratio and rotation angle, and no one-finger pan once a second finger has touched.
 */
@RunWith(RobolectricTestRunner.class)
public class UIInteractionTest
{
    /** Every gesture received, as "name x y" with the first point (or the factor and the angle). */
    private final List<String> log = new ArrayList<>();
    /**
     * A fresh instance per test, so no gesture state carries over between tests.
     */
    private UIInteraction interaction;
    private float slop;
    /**
     * Event time in ms, starting at 0 in each test; the send and two helpers advance it before
     * each event, and the long-press test advances it by the waited delay.
     */
    private long time;

    @Before
    public void setUp()
    {
        interaction = new UIInteraction(new Recorder());
        // Scaled touch slop in pixels, taken from the application context.
        slop = ViewConfiguration.get(QuasatroApplication.get()).getScaledTouchSlop();
    }

    @Test
    public void aMoveInsideTheSlopIsATapAndOneBeyondItPansFromTheDownPoint()
    {
        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_MOVE, 100 + slop / 2, 100);
        send(MotionEvent.ACTION_UP, 100 + slop / 2, 100);
        // A move of half the slop reports a fast delta of (slop/2, 0) but no pan, and the tap
        // after up is placed at the down point, not where the finger lifted.
        assertEquals(List.of("down 100.0 100.0", "fast " + slop / 2 + " 0.0", "up", "tap 100.0 100.0"), log);

        log.clear();
        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_MOVE, 100 + slop / 2, 100);
        // The move to 2 slop leaves the slop: fast reports the step from the last point (3/2
        // slop), while pan reports the whole distance from the down point (2 slop), so the pan
        // catches up the distance moved inside the slop.
        send(MotionEvent.ACTION_MOVE, 100 + slop * 2, 100);
        // Once panning, fast and pan both report the same step of one slop, fast first; after a
        // pan, up gives no tap.
        send(MotionEvent.ACTION_MOVE, 100 + slop * 3, 100);
        send(MotionEvent.ACTION_UP, 100 + slop * 3, 100);
        assertEquals(List.of("down 100.0 100.0", "fast " + slop / 2 + " 0.0", "fast " + slop * 3 / 2 + " 0.0",
            "pan " + slop * 2 + " 0.0", "fast " + slop + " 0.0", "pan " + slop + " 0.0", "up"), log);
    }

    @Test
    public void aHeldFingerIsALongPressAndNoTap()
    {
        send(MotionEvent.ACTION_DOWN, 10, 20);
        // Idling past the long-press timeout lets the posted long-press check run; the clock moves
        // by the same amount so the up event's time matches.
        TestApp.idle(ViewConfiguration.getLongPressTimeout() + 50);
        time += ViewConfiguration.getLongPressTimeout() + 50;
        send(MotionEvent.ACTION_UP, 10, 20);
        // The long press is reported at the down point, and the later up gives no tap.
        assertEquals(List.of("down 10.0 20.0", "long 10.0 20.0", "up"), log);
    }

    @Test
    public void twoFingersGiveTheSpanRatioAndTheTurnAndNoOneFingerPanAfterwards()
    {
        send(MotionEvent.ACTION_DOWN, 10, 20);
        // Pointer index 1 in the action's index bits marks the second finger going down; the pair
        // starts 20 apart with its centre at (20, 20), and no down callback is logged for it.
        two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 20);
        // The second finger moves from the right of the first to below it, twice as far: the
        // span doubles and the pair turns a quarter clockwise on screen (y down).
        two(MotionEvent.ACTION_MOVE, 10, 20, 10, 60);
        // Expected after this: the centre moves from (20, 20) to (10, 40), giving pan2 (-10, 20);
        // the span goes from 20 to 40, giving pinch 2.0 about (10, 40); and the turn is reported
        // as -π/2 about the same point.
        two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 10, 60);
        // A move of 3 slop with the remaining finger gives neither fast nor pan, and the later up
        // gives no tap, because a second finger has touched during this gesture.
        send(MotionEvent.ACTION_MOVE, 10 + slop * 3, 20);
        send(MotionEvent.ACTION_UP, 10 + slop * 3, 20);

        assertEquals(List.of("down 10.0 20.0", "pan2 -10.0 20.0", "pinch 2.0 10.0 40.0",
            "rotate " + (float) (-Math.PI / 2) + " 10.0 40.0", "up"), log);
    }

    /**
     * A single-pointer event with down time 0 and no meta state.
     */
    private void send(int action, float x, float y)
    {
        time += 16;
        interaction.updateEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1; after the coordinates come meta state
     * 0, button state 0, precision 1 on both axes, and device, edge flags, source and flags all 0.
     */
    private void two(int action, float x0, float y0, float x1, float y1)
    {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        // Flat x, y pairs: pointer i reads entries 2i and 2i + 1.
        float[] xy = {x0, y0, x1, y1};
        for (int i = 0; i < 2; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 16;
        interaction.updateEvent(MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static String xy(PointF p)
    {
        // Float string conversion turns 100 into "100.0", which is why the expected lines carry
        // ".0".
        return p.x + " " + p.y;
    }

    /**
     * A single object stands in for every listener type; onUp ignores its point, and pan and fast
     * ignore the current position.
     */
    private class Recorder implements UIInteraction.OnDownListener, UIInteraction.OnUpListener,
        UIInteraction.OnPan1Listener, UIInteraction.OnPan1FastListener, UIInteraction.OnPan2Listener,
        UIInteraction.OnPinchListener, UIInteraction.OnRotateListener, UIInteraction.OnTap1Listener,
        UIInteraction.OnLongPressListener
    {
        public void onDown(PointF p) { log.add("down " + xy(p)); }
        public void onUp(PointF p) { log.add("up"); }
        public void onPan1(PointF delta, PointF current) { log.add("pan " + xy(delta)); }
        public void onPan1Fast(PointF delta, PointF current) { log.add("fast " + xy(delta)); }
        public void onPan2(PointF delta) { log.add("pan2 " + xy(delta)); }
        public void onPinch(float scale, PointF focus) { log.add("pinch " + scale + " " + focus.x + " " + focus.y); }
        public void onRotate(float angle, PointF focus) { log.add("rotate " + angle + " " + focus.x + " " + focus.y); }
        public void onTap1(PointF p) { log.add("tap " + xy(p)); }
        public void onLongPress(PointF p) { log.add("long " + xy(p)); }
    }
}
