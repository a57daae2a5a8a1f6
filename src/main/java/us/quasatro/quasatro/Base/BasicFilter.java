package us.quasatro.quasatro.Base;

import android.os.Bundle;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Filters.Values.BasicValueType;

/**
 * Holds a registry handle (Handles) to the source image from init; subclasses read the source
 * through it. No public release exists, so the handle lives until finalize runs.
 */
public abstract class BasicFilter
{
    protected long coreHandle;
    private Bundle filterBundle;

    public BasicFilter(Image image, Bundle bundle)
    {
        // image must be non-null, because its handle is read first.
        coreHandle = init(image.getHandle());

        // A null bundle is replaced with an empty one, so getBundle never returns null.
        if (bundle != null)
        {
            filterBundle = bundle;
        }
        else
        {
            filterBundle = new Bundle();
        }
    }

    protected long init(long setupImageHandle)
    {
        return Handles.put(Image.fromHandle(setupImageHandle));
    }

    protected void release(long handle)
    {
        Handles.release(handle);
    }

    @Override
    protected void finalize() throws Throwable
    {
        release(coreHandle);

        super.finalize();
    }

    /**
     * Returns the stored instance itself, so edits made by callers change this filter's bundle.
     */
    public Bundle getBundle()
    {
        return filterBundle;
    }

    public abstract Image process();
    public abstract boolean isTrivial();
    public abstract int getActiveSliderValue(int idx);

    public abstract void setParams(BasicValueType params);
    public abstract BasicValueType getParams();

    @Override
    public abstract String toString();
}
