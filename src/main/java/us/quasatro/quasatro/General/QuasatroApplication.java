/*
 * Process-wide holder of the editing session: onCreate builds a fresh canvas, history and
 * serializer and publishes itself through a static field. Tools read the canvas from here, push
 * undo states with commitToHistory (which also writes the session through the serializer) and call
 * resetSession to start over. maxImageSize picks the decode limit from the heap size the runtime
 * allows.
 */
package us.quasatro.quasatro.General;

import android.app.Application;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Serializer;
import us.quasatro.quasatro.Canvas.StateBase;

/**
 * The application and the session it holds: the canvas being edited, its undo history and the
 * serializer that keeps the session across starts. get() is the app-wide Context.
 */
public class QuasatroApplication extends Application
{
    private static QuasatroApplication instance;

    private Canvas canvas;
    private History history;
    private Serializer serializer;
    private long appStartTime;

    //===== LIFECYCLE =============================
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set only here, so get() returns null until the platform has run onCreate.
        instance = this;
        // Wall-clock milliseconds at the moment the application object was created.
        appStartTime = System.currentTimeMillis();
        canvas = new Canvas();
        history = new History();
        serializer = new Serializer(this);
    }

    public static QuasatroApplication get()
    {
        return instance;
    }

    //===== SESSION ===============================
    /**
     * The session canvas, never null.
     */
    public Canvas getCanvas()
    {
        return canvas;
    }

    public void setCanvas(Canvas newCanvas)
    {
        // Swaps only the canvas; unlike resetSession, it leaves the history and the stored session
        // as they are.
        canvas = newCanvas;
    }

    /**
     * Starts a new session on newCanvas: the history and the stored session are cleared.
     */
    public void resetSession(Canvas newCanvas)
    {
        canvas = newCanvas;
        history.clear();
        serializer.clear();
    }

    /**
     * Records state (taken before its edit) as one undo step, then stores the session. A null
     * state (nothing to undo, such as the first photo or "Original") adds no step.
     */
    public void commitToHistory(StateBase state)
    {
        if (null != state)
        {
            history.push(state);
        }

        // Serialization runs even for a null state, so an edit without an undo step is still
        // stored.
        serializer.serialize(canvas, null);
    }

    public History getHistory()
    {
        return history;
    }

    public Serializer getSerializer()
    {
        return serializer;
    }

    //===== SETTINGS ==============================
    /**
     * Longest side of a decoded photo, by the memory the app may use (filters copy full-size
     * bitmaps).
     */
    public int maxImageSize()
    {
        long maxMemory = Runtime.getRuntime().maxMemory();

        // Example: a 256 MB heap is below 384 MB but at least 192 MB, so photos are limited to
        // 2048 pixels on the long side.
        if (maxMemory >= 384L * 1024 * 1024)
        {
            return 3072;
        }
        else if (maxMemory >= 192L * 1024 * 1024)
        {
            return 2048;
        }

        return 1600;
    }

    public int animationTime()
    {
        // Platform animation durations in milliseconds, read from the system resources.
        return getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public int shortAnimationTime()
    {
        return getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public long getAppStartTime()
    {
        return appStartTime;
    }
}
