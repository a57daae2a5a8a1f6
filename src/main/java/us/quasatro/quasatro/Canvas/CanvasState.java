package us.quasatro.quasatro.Canvas;

public class CanvasState extends StateBase
{
    //===== CONSTRUCTOR ===========================
    public CanvasState(Canvas oldCanvas, Layer oldWholeCanvas)
    {
        // oldCanvas and oldWholeCanvas must be non-null, because their handles are read for each
        // native init call.
        super(init(oldCanvas.getHandle(), oldWholeCanvas.getHandle()));
        coreHandle = init(oldCanvas.getHandle(), oldWholeCanvas.getHandle());
    }
    //===== INIT ==================================
    private static native long init(long oldCanvasHandle, long oldWholeCanvasHandle);
    //===== RELEASE ===============================
    private native void release(long handle);
    /**
     * Releases coreHandle before StateBase finalization runs.
     */
    @Override
    protected void finalize() throws Throwable
    {
        release(coreHandle);

        super.finalize();
    }
}
