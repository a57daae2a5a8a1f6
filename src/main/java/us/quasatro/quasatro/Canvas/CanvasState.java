package us.quasatro.quasatro.Canvas;

import us.quasatro.quasatro.Base.Handles;

public class CanvasState extends StateBase
{
    //===== CONSTRUCTOR ===========================
    public CanvasState(Canvas oldCanvas, Layer layer)
    {
        // oldCanvas and layer must be non-null, because their handles are read for each
        // native init call.
        super(init(oldCanvas.getHandle(), layer.getHandle()));
        coreHandle = init(oldCanvas.getHandle(), layer.getHandle());
    }
    //===== INIT ==================================
    private static long init(long oldCanvasHandle, long layerHandle)
    {
        return Handles.put(new StateCores.MembershipCore(CanvasCore.of(oldCanvasHandle), (ForegroundLayer) Handles.get(layerHandle)));
    }
    //===== RELEASE ===============================
    private void release(long handle)
    {
        Handles.release(handle);
    }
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
