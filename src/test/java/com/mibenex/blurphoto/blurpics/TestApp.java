/*
 * Helpers used in a fixed order by the tests. grantPermissions comes before an activity is built,
 * canvas builds a session, openEditor stores it and opens the editor, and idleUntil or idle
 * advance the main looper while the app's work finishes. The shared state is QuasatroApplication's
 * canvas and serializer, which these helpers and the app both read and write.
 */
package com.mibenex.blurphoto.blurpics;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.General.QuasatroApplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: images made for a test, the editor opened as the app opens it, and
 * waiting for the app's background work and main-thread posts.
 */
public final class TestApp
{
    /**
     * Only static helpers, so no instances.
     */
    private TestApp()
    {
    }

    /** A w x h image of one colour with a centred square of another, half the shorter side wide. */
    public static Bitmap photo(int w, int h, int ground, int subject)
    {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ground);
        // Integer division floors odd sizes. For 200x100 the side is 50, and the square covers x
        // 75..124 and y 25..74.
        int side = Math.min(w, h) / 2;
        for (int y = (h - side) / 2; y < (h + side) / 2; y++)
        {
            for (int x = (w - side) / 2; x < (w + side) / 2; x++)
            {
                bitmap.setPixel(x, y, subject);
            }
        }
        return bitmap;
    }

    public static void grantPermissions()
    {
        // Granted on the application's shadow, so every activity built afterwards sees them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA);
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition)
    {
        // Two 20 s deadlines: one on the looper clock, which each pass moves on by 50 ms, and one
        // on wall time. Timing out needs both to pass, which means at least 400 passes and 20 real
        // seconds.
        long end = SystemClock.uptimeMillis() + 20000;
        long wallEnd = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < wallEnd || SystemClock.uptimeMillis() < end);
            // idleFor runs the posted and delayed main-thread steps; the 5 ms sleep then gives
            // background threads real time, which the looper clock does not give them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every pending and delayed main-thread step of the given length run. */
    public static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A session canvas: the background photo, and each foreground as a layer. */
    public static Canvas canvas(Bitmap background, Bitmap... foregrounds)
    {
        Canvas canvas = new Canvas();
        canvas.setLayer(new Layer());
        // Index -1 addresses the base layer set just above; foregrounds use the indices that
        // addLayer returns.
        canvas.setLayerImage(-1, Image.createFromBitmap(background));
        for (Bitmap foreground : foregrounds)
        {
            int idx = canvas.addLayer(new ForegroundLayer());
            canvas.setLayerImage(idx, Image.createFromBitmap(foreground));
        }
        return canvas;
    }

    /**
     * Stores the canvas as the saved session, then opens the editor as the start screen does and
     * waits until its home screen shows the restored canvas.
     */
    public static ActivityController<BlurPhotoMainActivity> openEditor(Canvas session)
    {
        grantPermissions();
        final boolean[] written = new boolean[1];
        // Written through the app's own serializer, so the editor restores it as a saved session.
        // The flag waits out the write, which finishes through the callback.
        QuasatroApplication.get().getSerializer().serialize(session, canvas -> written[0] = true);
        idleUntil(() -> written[0]);
        ActivityController<BlurPhotoMainActivity> controller =
            Robolectric.buildActivity(BlurPhotoMainActivity.class).setup();
        // Valid canvas plus HomeFragment on top means the restored session is on screen.
        idleUntil(() -> topFragment(controller.get()) instanceof com.mibenex.blurphoto.blurpics.Main.HomeFragment
            && QuasatroApplication.get().getCanvas().isValid());
        // Another 3000 ms lets delayed main-thread steps queued by the home screen run before the
        // test acts.
        idle(3000);
        return controller;
    }

    public static Fragment topFragment(BlurPhotoMainActivity activity)
    {
        // The fragment in fragment_container, or null when none is there.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
