/*
 * Records a foreground layer as a state by wrapping it in a StateCores.AlphaCore registered in
 * Handles; finalize releases the handle kept in coreHandle.
 */
package us.quasatro.quasatro.Canvas;

import us.quasatro.quasatro.Base.Handles;

public class AlphaState extends StateBase
{
    //===== CONSTRUCTOR ===========================
    public AlphaState(ForegroundLayer oldLayer)
    {
        super(init(oldLayer.getHandle()));
        // A second AlphaCore is registered from the same layer here, and this is the handle that
        // finalize releases.
        coreHandle = init(oldLayer.getHandle());
    }
    //===== INIT ==================================
    private static long init(long oldLayerHandle)
    {
        return Handles.put(new StateCores.AlphaCore((ForegroundLayer) Handles.get(oldLayerHandle)));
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
