/*
 * Base of the undo steps, where undo and redo both perform one swap because exchanging a snapshot
 * with the live value is its own inverse. The swap target is the state itself when a subclass
 * implements Swap. Otherwise it is the object the registry holds under coreHandle.
 */
package us.quasatro.quasatro.Canvas;

import us.quasatro.quasatro.Base.Handles;

/**
 * One undo step. Every state is a swap: it stores a snapshot taken before the edit and exchanges it
 * with the live value, so undo and redo are the same call (CombinedState orders its children).
 * States built on a registry handle keep their snapshot there; the others are a Swap themselves.
 */
public class StateBase
{
    /**
     * A snapshot that can exchange itself with the live value.
     */
    interface Swap
    {
        void swap();
    }

    /**
     * Registry handle of the swap object; it stays 0 for states that are a Swap themselves.
     */
    protected long coreHandle;

    /**
     * The handle given to the constructor. Subclasses may overwrite coreHandle with a second one,
     * so this one is released on finalize too.
     */
    private long firstHandle;

    //===== CONSTRUCTORS ==========================
    public StateBase()
    {
    }

    public StateBase(long handle)
    {
        coreHandle = handle;
        firstHandle = handle;
    }

    //===== HELPERS ===============================
    private void swapCore()
    {
        // A state that is itself a Swap never consults the registry; when the handle resolves to
        // something that is not a Swap, undo and redo do nothing.
        Object core = (this instanceof Swap) ? this : Handles.get(coreHandle);

        if (core instanceof Swap)
        {
            ((Swap) core).swap();
        }
    }

    //===== API ===================================
    public void undo()
    {
        swapCore();
    }

    public void redo()
    {
        swapCore();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Only the extra handle is released here, never coreHandle itself; a zero handle, or one
        // that was never replaced, is skipped.
        if (0 != firstHandle && firstHandle != coreHandle)
        {
            Handles.release(firstHandle);
        }

        super.finalize();
    }
}
