/*
 * Records a canvas core and its previous background layer, looked up in Handles by its handle, as
 * a StateCores.BackgroundCore registered in Handles; finalize releases the handle in coreHandle.
 */
package us.quasatro.quasatro.Canvas;

import us.quasatro.quasatro.Base.Handles;

public class CanvasLayerState extends StateBase
{
    //===== CONSTRUCTOR ===========================
    public CanvasLayerState(Canvas oldCanvas, Layer oldWholeCanvas)
    {
        super(init(oldCanvas.getHandle(), oldWholeCanvas.getHandle()));

        // Both arguments must be non-null, since their handles are read again for this second
        // registration.
        coreHandle = init(oldCanvas.getHandle(), oldWholeCanvas.getHandle());
    }
    //===== INIT ==================================
    private static long init(long oldCanvasHandle, long oldWholeCanvasHandle)
    {
        return Handles.put(new StateCores.BackgroundCore(CanvasCore.of(oldCanvasHandle), (Layer) Handles.get(oldWholeCanvasHandle)));
    }
    //===== RELEASE ===============================
    private void release(long handle)
    {
        Handles.release(handle);
    }
    @Override
    protected void finalize() throws Throwable
    {
        release(coreHandle);

        super.finalize();
    }
}
