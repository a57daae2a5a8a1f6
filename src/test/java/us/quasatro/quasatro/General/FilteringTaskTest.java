/*
 * Checks two things: FilteringTask runs every registered filter when toggled and hands a map from
 * key to processed Image to its callback, and CanvasFilterTask.filterCanvas applies a background
 * filter plus per-layer filters as one undoable state. Each test starts the shared task, adds
 * filters by key and calls toggle to start a pass. The callback runs on the main thread, so
 * results appear only after TestApp idles the main looper. stop interrupts the worker after every
 * test so none outlives it.
 */
package us.quasatro.quasatro.General;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.Filters.EffectFilter;
import us.quasatro.quasatro.Filters.Gray;
import us.quasatro.quasatro.Filters.Values.GrayValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The preview worker (FilteringTask) and the apply step (CanvasFilterTask).
 */
@RunWith(RobolectricTestRunner.class)
public class FilteringTaskTest
{
    /**
     * One entry per delivered result map, in arrival order; threads holds, at the same index, the
     * thread that delivered it.
     */
    private final List<HashMap<Integer, Image>> deliveries = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    /**
     * The callback fills both lists, and the first test proves it runs on the main thread, so the
     * lists are never touched by two threads.
     */
    private final FilteringTask task = new FilteringTask(results ->
    {
        deliveries.add(results);
        threads.add(Thread.currentThread());
    });

    /**
     * Runs even when a test fails part way, so a blocked or looping worker is always told to stop.
     */
    @After
    public void stop()
    {
        task.interrupt();
    }

    @Test
    public void passDeliversEveryKeyOnTheMainThread()
    {
        task.start();
        // Keys -1, 0 and 1 include a negative and a zero key, so the result map must keep every
        // key as given.
        for (int key = -1; key <= 1; key++)
        {
            task.addFilter(key, new Gray(red(), null));
        }
        task.toggle();
        TestApp.idleUntil(() -> !deliveries.isEmpty());

        assertEquals(new HashSet<>(Arrays.asList(-1, 0, 1)), deliveries.get(0).keySet());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        // Key 1's result for the 3 x 3 red source must be the equal-channel grey the default Gray
        // values give for pure red.
        assertEquals(Color.rgb(76, 76, 76), deliveries.get(0).get(1).getBitmap().getPixel(0, 0));
    }

    @Test
    public void toggleDuringAPassIsNotLost() throws Exception
    {
        task.start();
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This Gray blocks inside process, so the test can change its values and toggle again
        // while the worker is still in the first pass.
        Gray gray = new Gray(red(), null)
        {
            @Override
            public Image process()
            {
                // Tells the test thread that the worker has entered the pass.
                entered.countDown();
                try
                {
                    release.await();
                }
                catch (InterruptedException e)
                {
                    // An interrupt while blocked ends the pass with an error instead of a result.
                    throw new AssertionError(e);
                }
                return super.process();
            }
        };
        GrayValues none = new GrayValues();
        // Magnitude 0 makes the first pass give back plain red, so its delivery can be told apart
        // from a pass that used the new values.
        none.setMagnitude(0f);
        gray.setParams(none);
        task.addFilter(-1, gray);
        task.toggle();
        entered.await();
        // The new default values and the second toggle both arrive while the first pass is still
        // blocked.
        gray.setParams(new GrayValues());
        task.toggle();
        release.countDown();
        // The condition holds only once a later pass has run with the new values and turned red to
        // grey; if the second toggle were lost, the last delivery would stay red and the wait
        // would never end.
        TestApp.idleUntil(() -> !deliveries.isEmpty()
            && deliveries.get(deliveries.size() - 1).get(-1).getBitmap().getPixel(0, 0) != Color.RED);
    }

    @Test
    public void removeAllAndInterruptDropPendingResults() throws Exception
    {
        task.start();
        task.addFilter(-1, new Gray(red(), null));
        task.toggle();
        // removeAll right after toggle; the 200 ms sleep lets the worker finish and the idle runs
        // anything it posted, yet nothing may be delivered.
        task.removeAll();
        Thread.sleep(200);
        TestApp.idle(100);
        assertTrue(deliveries.isEmpty());

        task.addFilter(-1, new Gray(red(), null));
        task.toggle();
        Thread.sleep(200);
        // The second pass had time to finish before the interrupt but before the main looper ran,
        // so its queued result must still be dropped.
        task.interrupt();
        TestApp.idle(100);
        assertTrue(deliveries.isEmpty());
        // The join is capped at 2 s, so a worker that ignores the interrupt fails the test and
        // does not hang it.
        task.join(2000);
        assertTrue(!task.isAlive());
    }

    @Test
    public void canvasFilterIsOneUndoableStep()
    {
        // 4 x 4 red background with one 2 x 2 blue foreground at index 0.
        Canvas canvas = TestApp.canvas(TestApp.photo(4, 4, Color.RED, Color.RED), TestApp.photo(2, 2, Color.BLUE, Color.BLUE));
        Image background = canvas.layer().image();
        Image layer = canvas.layerAtIndex(0).image();
        Gray trivial = new Gray(background, null);
        GrayValues none = new GrayValues();
        none.setMagnitude(0f);
        trivial.setParams(none);
        // A zero-magnitude Gray and no layer filters change nothing, so no state is returned and
        // the background keeps the very same Image object.
        assertNull(CanvasFilterTask.filterCanvas(canvas, trivial, null));
        assertSame(background, canvas.layer().image());

        EffectFilter effect = new EffectFilter(layer, null);
        effect.setType(27);
        HashMap<Integer, BasicFilter> layers = new HashMap<>();
        // Layer filters are keyed by layer index; here the effect goes to the foreground at index
        // 0.
        layers.put(0, effect);
        // One call applies the background Gray and the layer effect and returns one state covering
        // both.
        StateBase state = CanvasFilterTask.filterCanvas(canvas, new Gray(background, null), layers);
        assertEquals(Color.rgb(76, 76, 76), canvas.layer().image().getBitmap().getPixel(1, 1));
        assertEquals(Color.YELLOW, canvas.layerAtIndex(0).image().getBitmap().getPixel(1, 1));

        // Undo restores the original Image instances on both the background and the layer, and
        // redo puts the filtered ones back.
        state.undo();
        assertSame(background, canvas.layer().image());
        assertSame(layer, canvas.layerAtIndex(0).image());
        state.redo();
        assertEquals(Color.YELLOW, canvas.layerAtIndex(0).image().getBitmap().getPixel(1, 1));
    }

    /**
     * 3 x 3 opaque red source used by the preview-pass tests.
     */
    private static Image red()
    {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return new Image(bitmap);
    }
}
