/*
 * Background preview thread built on two locks: the filters map and the generation counter share
 * the filters monitor, while the toggled flag and wait/notify use the task object itself. The UI
 * registers filters with addFilter, asks for a pass with toggle and clears filters with removeAll.
 * run waits for a toggle, filterPass copies the map and processes each filter off the main thread,
 * and deliver checks the generation on the main thread before calling the listener. The thread
 * must be started before toggles have any effect.
 */
package us.quasatro.quasatro.General;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Image;

/**
 * Long-lived preview worker. Each toggle requests one pass; toggles that arrive while a pass runs
 * cause exactly one more pass. A pass runs process() on a snapshot of the filters and delivers the
 * results, under the same keys, on the main thread. Results of a pass that started before the last
 * removeAll, or that finish after interrupt, are dropped. Interrupt ends the thread.
 */
public class FilteringTask extends Thread
{
    private static final String TAG = "FilteringTask";

    /**
     * Receives the images of one pass on the main thread, keyed like addFilter (-1 = background,
     * i = layer i).
     */
    public interface BasicFilterListener
    {
        void onFilteringDone(HashMap<Integer, Image> results);
    }

    private final BasicFilterListener listener;
    private final Handler mainHandler;
    /**
     * Keyed -1 for the background and i for layer i; guarded by its own monitor.
     */
    private final HashMap<Integer, BasicFilter> filters = new HashMap<>();

    /**
     * Bumped by removeAll on the UI thread; a delivery is made only if it is unchanged.
     */
    private int generation;
    /**
     * Guarded by the task's monitor; set by toggle and cleared by run just before a pass.
     */
    private boolean toggled;
    /**
     * Volatile so the worker sees interrupt() without taking a lock; it is checked between filters
     * and before posting.
     */
    private volatile boolean stopped;

    //===== CONSTRUCTOR ===========================
    public FilteringTask(BasicFilterListener listener)
    {
        super(TAG);
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    //===== FILTERS ===============================
    public void addFilter(int layerKey, BasicFilter filter)
    {
        synchronized (filters)
        {
            // A second filter under the same key replaces the first.
            filters.put(layerKey, filter);
        }
    }

    public void removeAll()
    {
        synchronized (filters)
        {
            filters.clear();
            // Passes that started before this increment carry the old number and are dropped in
            // deliver.
            generation++;
        }
    }

    //===== LOOP ==================================
    public void toggle()
    {
        synchronized (this)
        {
            toggled = true;
            // notifyAll wakes run if it is waiting; if a pass is running, the flag stays set and
            // run starts the next pass without waiting.
            notifyAll();
        }
    }

    @Override
    public void interrupt()
    {
        // Set before super.interrupt, so a pass already past wait sees it too, not only a thread
        // blocked in wait.
        stopped = true;
        super.interrupt();
    }

    @Override
    public void run()
    {
        try
        {
            while (!stopped && !isInterrupted())
            {
                synchronized (this)
                {
                    // A loop rather than a single wait, so a spurious wakeup without a toggle goes
                    // back to waiting.
                    while (!toggled)
                    {
                        wait();
                    }
                    // Cleared before the pass, so toggles that arrive during the pass set it again
                    // and cause exactly one further pass.
                    toggled = false;
                }
                filterPass();
            }
        }
        catch (InterruptedException e)
        {
            // interrupt() ends the task.
        }
    }

    private void filterPass()
    {
        HashMap<Integer, BasicFilter> snapshot;
        final int passGeneration;
        synchronized (filters)
        {
            // Copying under the lock lets addFilter and removeAll proceed while the slow process
            // calls below run.
            snapshot = new HashMap<>(filters);
            passGeneration = generation;
        }

        final HashMap<Integer, Image> results = new HashMap<>();
        try
        {
            for (Map.Entry<Integer, BasicFilter> entry : snapshot.entrySet())
            {
                if (stopped)
                {
                    return;
                }
                // Filters run one after another in map order, so a slow filter delays the rest of
                // the pass.
                results.put(entry.getKey(), entry.getValue().process());
            }
        }
        catch (RuntimeException e)
        {
            // A failed pass delivers nothing; the task keeps serving later toggles.
            Log.e(TAG, "filter pass failed", e);
            return;
        }

        if (stopped || results.isEmpty())
        {
            return;
        }
        // Results travel to the main thread, where deliver compares passGeneration with
        // generation. For example, a pass that started at 3 is dropped if removeAll moved
        // generation to 4 in the meantime.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                deliver(results, passGeneration);
            }
        });
    }

    private void deliver(HashMap<Integer, Image> results, int passGeneration)
    {
        synchronized (filters)
        {
            if (stopped || passGeneration != generation)
            {
                return;
            }
        }
        // The listener runs after the filters lock is released, so the worker is never blocked on
        // that lock while the listener works.
        listener.onFilteringDone(results);
    }
}
