/*
 * Hands out increasing long handles from one counter and maps them to objects in a single HashMap,
 * with every method synchronized on the class. put stores the object itself and putWeak wraps it
 * in a WeakEntry. get unwraps such an entry, and returns null for an unknown handle or a collected
 * referent.
 */
package us.quasatro.quasatro.Base;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The single handle registry: maps each long handle (never 0) to a Java object, so code that
 * passes handles around (Bundles, duplicateHandle, new Canvas(handle)) keeps working. A handle made
 * by put keeps its object alive until release; one made by putWeak does not (used for objects that
 * hand out their own handle, such as Image and Layer, which the caller holds during the call).
 */
public final class Handles
{
    private static final HashMap<Long, Object> objects = new HashMap<>();
    /**
     * Starts at 1, so 0 is never issued, and released handles are never reused.
     */
    private static long nextHandle = 1;
    private static int weakPuts = 0;

    /**
     * Private type, so get and the sweep can tell weak entries apart from a WeakReference that was
     * stored through put and must come back as it was.
     */
    private static final class WeakEntry extends WeakReference<Object>
    {
        WeakEntry(Object referent)
        {
            super(referent);
        }
    }

    //===== API ===================================
    public static synchronized long put(Object o)
    {
        long handle = nextHandle++;
        objects.put(handle, o);

        return handle;
    }

    public static synchronized long putWeak(Object o)
    {
        // Cleared entries are dropped now and then, so the map does not grow without bound.
        if (++weakPuts % 256 == 0)
        {
            Iterator<Map.Entry<Long, Object>> it = objects.entrySet().iterator();
            while (it.hasNext())
            {
                Object value = it.next().getValue();
                // Entries made by put are never swept; only release removes them.
                if (value instanceof WeakEntry && null == ((WeakEntry) value).get())
                {
                    it.remove();
                }
            }
        }

        long handle = nextHandle++;
        objects.put(handle, new WeakEntry(o));

        return handle;
    }

    public static synchronized Object get(long h)
    {
        Object value = objects.get(h);

        if (value instanceof WeakEntry)
        {
            // A collected referent reads as null, while its entry stays until the next sweep.
            return ((WeakEntry) value).get();
        }

        return value;
    }

    public static synchronized void release(long h)
    {
        objects.remove(h);
    }
}
