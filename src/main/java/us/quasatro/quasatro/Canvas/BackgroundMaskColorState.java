package us.quasatro.quasatro.Canvas;

public class BackgroundMaskColorState extends StateBase
{
    //===== CONSTRUCTOR ====================
    public BackgroundMaskColorState(Canvas oldCanvas, Color oldBackgroundColor)
    {
        // oldCanvas must be non-null. oldBackgroundColor is passed to native init as given.
        super(init(oldCanvas.getHandle(), oldBackgroundColor));
        coreHandle = init(oldCanvas.getHandle(), oldBackgroundColor);
    }

    //===== INIT ===========================
    private static native long init(long oldCanvasHandle, Color oldBackgroundColor);

    //===== RELEASE ========================
    private native void release(long handle);
    /**
     * Releases coreHandle first, then lets StateBase finalize.
     */
    @Override
    protected void finalize() throws Throwable
    {
        release(coreHandle);

        super.finalize();
    }
}
