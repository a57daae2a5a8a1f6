/*
 * Runs a subclass's inLoop on a dedicated thread whenever toggle is called. The only shared state
 * is the toggled flag, guarded by the object's own monitor. run clears the flag under the lock and
 * then calls inLoop outside it, so toggle never waits for a pass to end.
 */
package us.quasatro.quasatro.Utils;

/**
 * A long-lived worker thread that runs inLoop once per request. Requests made while a pass is
 * running cause exactly one more pass. The thread ends when it is interrupted.
 */
public abstract class QuasatroLooper extends Thread
{
    /**
     * Guarded by this; true while a pass has been asked for and not yet started.
     */
    private boolean toggled;

    //===== API ===================================
    /**
     * Requests a pass of inLoop. Any thread may call it, also while holding the looper's lock.
     */
    public void toggle()
    {
        synchronized (this)
        {
            toggled = true;
            notifyAll();
        }
    }

    //===== LOOP ==================================
    /**
     * One pass of work. It runs without the looper's lock held.
     */
    protected abstract void inLoop();

    @Override
    public void run()
    {
        while (!isInterrupted())
        {
            synchronized (this)
            {
                try
                {
                    // Waiting in a loop guards against spurious wake-ups, and a toggle made before
                    // run reaches wait is not lost because the flag is already set.
                    while (!toggled)
                    {
                        wait();
                    }
                }
                catch (InterruptedException e)
                {
                    return;
                }
                // Cleared before inLoop runs, so a toggle during the pass counts as a new request.
                toggled = false;
            }

            inLoop();
        }
    }
}
