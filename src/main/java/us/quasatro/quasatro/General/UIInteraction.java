/*
 * Classifies a touch stream fed through updateEvent into down, up, tap, long press, one-finger
 * pan, and two-finger pan, pinch and rotation. For each gesture it calls the listener interfaces
 * the owner implements, always passing freshly allocated points. Every ACTION_DOWN resets the
 * one-finger state. The first extra pointer switches to multi-touch until the next up, and the
 * two-finger reference values are taken again whenever the pointer set changes. A long press is a
 * delayed task on the main looper; the first move beyond the slop, a second finger, or the up
 * cancels it.
 */
package us.quasatro.quasatro.General;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touch events of a canvas overlay into gestures and sends each one to the owner when
 * it implements the matching listener. Points are in the overlay's pixels. Pan deltas, pinch
 * factors and rotation angles are incremental, since the previous event.
 */
public class UIInteraction
{
    //===== LISTENERS =============================
    /**
     * The first finger touched down.
     */
    public interface OnDownListener
    {
        void onDown(PointF point);
    }

    /**
     * The last finger went up (or the gesture was cancelled).
     */
    public interface OnUpListener
    {
        void onUp(PointF point);
    }

    /**
     * The touch stroke ended: the last finger went up or the gesture was cancelled.
     */
    public interface OnNotDownListener
    {
        void onNotDown(PointF point);
    }

    /**
     * One-finger move once the finger has left the touch slop: the delta since the previous pan
     * and the current point.
     */
    public interface OnPan1Listener
    {
        void onPan1(PointF delta, PointF current);
    }

    /**
     * Every one-finger move, slop or not: the delta since the previous event and the current point.
     */
    public interface OnPan1FastListener
    {
        void onPan1Fast(PointF delta, PointF current);
    }

    /**
     * Two-finger move of the fingers' centre.
     */
    public interface OnPan2Listener
    {
        void onPan2(PointF delta);
    }

    /**
     * Two-finger pinch: the ratio of the new to the previous finger distance, about the centre.
     */
    public interface OnPinchListener
    {
        void onPinch(float scale, PointF focus);
    }

    /**
     * Two-finger rotation in radians about the centre; positive is counter-clockwise on screen.
     */
    public interface OnRotateListener
    {
        void onRotate(float angle, PointF focus);
    }

    /**
     * One finger went down and up again inside the touch slop, before the long-press timeout.
     */
    public interface OnTap1Listener
    {
        void onTap1(PointF point);
    }

    /**
     * One finger held still for the long-press timeout. No tap follows.
     */
    public interface OnLongPressListener
    {
        void onLongPress(PointF point);
    }

    //===== FIELDS ================================
    private final Object owner;
    /**
     * Runs the long-press task on the main looper, so onLongPress is called on that thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scaled to the device density, in pixels. It is compared with the distance from the down
     * point.
     */
    private final float touchSlop;
    private final long longPressTimeout;
    private final Runnable longPressTask;

    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    /**
     * Reference point for the next onPan1 delta. It stays at the down point until the pan starts.
     */
    private PointF lastPanPoint = new PointF();
    private long downTime;
    private boolean panStarted;
    /**
     * Set by a second finger and cleared only at down or up. Dropping back to one finger therefore
     * does not resume one-finger panning.
     */
    private boolean multiTouch;
    /**
     * Once a long press has fired, later moves of the same stroke give no onPan1 and the up gives
     * no tap.
     */
    private boolean longPressed;

    /**
     * The two-finger reference values are the centre, span and atan2 angle of pointers 0 and 1 at
     * the last two-finger event.
     */
    private boolean twoFingerReset;
    private PointF lastCenter = new PointF();
    private float lastSpan;
    private float lastAngle;

    //===== CONSTRUCTORS ==========================
    /**
     * owner receives the gestures of every listener interface it implements.
     */
    public UIInteraction(Object owner)
    {
        this.owner = owner;
        this.touchSlop = ViewConfiguration.get(QuasatroApplication.get()).getScaledTouchSlop();
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.longPressTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again when the timeout expires, so the task reports only if no pan or
                // second finger has started. The cast holds because the task is posted only when
                // the owner implements OnLongPressListener.
                if (!panStarted && !multiTouch)
                {
                    longPressed = true;
                    ((OnLongPressListener) UIInteraction.this.owner).onLongPress(new PointF(downPoint.x, downPoint.y));
                }
            }
        };
    }

    //===== API ===================================
    public void updateEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer ends any tap or long-press candidate and captures the reference
                // values of the first two pointers.
                multiTouch = true;
                handler.removeCallbacks(longPressTask);
                initTwoFingers(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining fingers become the reference at the next move.
                twoFingerReset = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!multiTouch)
                {
                    onOneFingerMove(event);
                }
                else if (event.getPointerCount() >= 2)
                {
                    // With a single finger left after multi-touch, moves are ignored until the up.
                    onTwoFingerMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(event);
                break;
            default:
                break;
        }
    }

    //===== GESTURES ==============================
    private void onActionDown(MotionEvent event)
    {
        // A down starts a new stroke, and a task still pending from an earlier stroke must not
        // fire for this one.
        handler.removeCallbacks(longPressTask);

        downPoint = new PointF(event.getX(), event.getY());
        lastPoint = new PointF(downPoint.x, downPoint.y);
        lastPanPoint = new PointF(downPoint.x, downPoint.y);
        downTime = event.getEventTime();
        panStarted = false;
        multiTouch = false;
        longPressed = false;
        twoFingerReset = false;

        if (owner instanceof OnLongPressListener)
        {
            // Posted only for owners that listen, because the task casts the owner to the
            // listener.
            handler.postDelayed(longPressTask, longPressTimeout);
        }
        if (owner instanceof OnDownListener)
        {
            ((OnDownListener) owner).onDown(new PointF(downPoint.x, downPoint.y));
        }
    }

    private void onOneFingerMove(MotionEvent event)
    {
        PointF current = new PointF(event.getX(), event.getY());

        // Fast pans are sent before the slop check and measured from the last event, not from the
        // last pan.
        if (owner instanceof OnPan1FastListener)
        {
            ((OnPan1FastListener) owner).onPan1Fast(new PointF(current.x - lastPoint.x, current.y - lastPoint.y),
                                                    new PointF(current.x, current.y));
        }
        lastPoint = current;

        // Example: with a slop of 16 px, a finger 10 px from the down point is still a tap
        // candidate. At 20 px the pan starts and the long press is cancelled.
        if (!panStarted && distance(current, downPoint) > touchSlop)
        {
            panStarted = true;
            handler.removeCallbacks(longPressTask);
        }

        // The first pan delta is measured from the down point, so nothing inside the slop is lost.
        if (panStarted && !longPressed)
        {
            if (owner instanceof OnPan1Listener)
            {
                ((OnPan1Listener) owner).onPan1(new PointF(current.x - lastPanPoint.x, current.y - lastPanPoint.y),
                                                new PointF(current.x, current.y));
            }
            lastPanPoint = new PointF(current.x, current.y);
        }
    }

    private void onTwoFingerMove(MotionEvent event)
    {
        if (twoFingerReset)
        {
            // This is the first move after a finger went up. The remaining pointers 0 and 1 become
            // the reference and no gesture is reported, so the change of pointer pair does not
            // show up as a jump.
            initTwoFingers(event);
            return;
        }

        PointF center = center(event);
        float span = span(event);
        float angle = angle(event);

        if (owner instanceof OnPan2Listener)
        {
            ((OnPan2Listener) owner).onPan2(new PointF(center.x - lastCenter.x, center.y - lastCenter.y));
        }
        // A zero span on either side would give an infinite or zero factor, so such a move is not
        // reported as a pinch. Example: spans of 100 then 120 give a factor of 1.2.
        if (owner instanceof OnPinchListener && lastSpan > 0 && span > 0)
        {
            ((OnPinchListener) owner).onPinch(span / lastSpan, new PointF(center.x, center.y));
        }
        if (owner instanceof OnRotateListener)
        {
            // Screen y points down, so a counter-clockwise turn lowers atan2's angle.
            float rotation = lastAngle - angle;
            // Wrapped into -pi..pi for when atan2 crosses its ±pi seam. Example: going from 3.1 to
            // -3.1 gives a raw difference of 6.2, which becomes about -0.08 instead of nearly a
            // full turn.
            if (rotation > Math.PI)
            {
                rotation -= 2 * Math.PI;
            }
            else if (rotation < -Math.PI)
            {
                rotation += 2 * Math.PI;
            }
            ((OnRotateListener) owner).onRotate(rotation, new PointF(center.x, center.y));
        }

        // Stored after every reported move, so all three values are increments since the previous
        // event.
        lastCenter = center;
        lastSpan = span;
        lastAngle = angle;
    }

    private void onActionUp(MotionEvent event)
    {
        handler.removeCallbacks(longPressTask);
        PointF current = new PointF(event.getX(), event.getY());

        // A tap needs a plain one-finger stroke: a real ACTION_UP rather than a cancel, no second
        // finger, no pan and no long press. It must also be shorter than the long-press timeout
        // and end within the slop of the down point.
        boolean tap = MotionEvent.ACTION_UP == event.getActionMasked() && !multiTouch && !panStarted && !longPressed &&
                      event.getEventTime() - downTime < longPressTimeout && distance(current, downPoint) <= touchSlop;

        // Both end callbacks receive the up point, and both also fire on a cancel.
        if (owner instanceof OnNotDownListener)
        {
            ((OnNotDownListener) owner).onNotDown(new PointF(current.x, current.y));
        }
        if (owner instanceof OnUpListener)
        {
            ((OnUpListener) owner).onUp(new PointF(current.x, current.y));
        }
        // After onUp, which may restore a title that a tap sets.
        if (tap && owner instanceof OnTap1Listener)
        {
            ((OnTap1Listener) owner).onTap1(new PointF(downPoint.x, downPoint.y));
        }

        // Cleared so the next stroke starts as one-finger; the next down resets it as well.
        multiTouch = false;
    }

    //===== HELPERS ===============================
    private void initTwoFingers(MotionEvent event)
    {
        // center, span and angle read pointer index 1, so they are skipped for an event with fewer
        // than two pointers.
        if (event.getPointerCount() < 2)
        {
            return;
        }

        lastCenter = center(event);
        lastSpan = span(event);
        lastAngle = angle(event);
        twoFingerReset = false;
    }

    private static PointF center(MotionEvent event)
    {
        // Uses pointer indices 0 and 1 only; any third or later finger is ignored.
        return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    private static float span(MotionEvent event)
    {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event)
    {
        // The angle of the vector from pointer 0 to pointer 1, in -pi..pi, with y growing
        // downwards.
        return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    private static float distance(PointF a, PointF b)
    {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
