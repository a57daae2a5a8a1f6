/*
 * Records a canvas core together with its previous background mask colour in a
 * StateCores.MaskColorCore registered in Handles; finalize releases the handle kept in coreHandle.
 */
package us.quasatro.quasatro.Canvas;

import us.quasatro.quasatro.Base.Handles;

public class BackgroundMaskColorState extends StateBase
{
    //===== CONSTRUCTOR ====================
    public BackgroundMaskColorState(Canvas oldCanvas, Color oldBackgroundColor)
    {
        super(init(oldCanvas.getHandle(), oldBackgroundColor));
        // A second MaskColorCore is registered from the same arguments, and this is the handle
        // that finalize releases.
        coreHandle = init(oldCanvas.getHandle(), oldBackgroundColor);
    }

    //===== INIT ===========================
    private static long init(long oldCanvasHandle, Color oldBackgroundColor)
    {
        return Handles.put(new StateCores.MaskColorCore(CanvasCore.of(oldCanvasHandle), oldBackgroundColor));
    }

    //===== RELEASE ========================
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
