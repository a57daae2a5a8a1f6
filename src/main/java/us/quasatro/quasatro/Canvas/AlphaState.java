package us.quasatro.quasatro.Canvas;

public class AlphaState extends StateBase
{
    //===== CONSTRUCTOR ===========================
    public AlphaState(ForegroundLayer oldLayer)
    {
        // oldLayer must be non-null, because its handle is read for each native init call.
        super(init(oldLayer.getHandle()));
        coreHandle = init(oldLayer.getHandle());
    }
    //===== INIT ==================================
    private static native long init(long oldLayerHandle);
    //===== RELEASE ===============================
    private native void release(long handle);
    /**
     * Releases coreHandle before the StateBase finalization runs.
     */
    @Override
    protected void finalize() throws Throwable
    {
        release(coreHandle);

        super.finalize();
    }
}
