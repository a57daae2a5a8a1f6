/*
 * Abstract parameter set: each subclass supplies a copy, and filters store and return only such
 * copies.
 */
package us.quasatro.quasatro.Filters.Values;

import java.io.Serializable;

/**
 * Base of the parameter sets that filters take through setParams/getParams. Serializable because
 * the adjust tool stores its values in a Bundle.
 */
public abstract class BasicValueType implements Serializable
{
    /**
     * Java serialization compares this value when a stored object is read back.
     */
    private static final long serialVersionUID = 1L;

    //===== COPY ==================================
    /**
     * Filters keep their own copy, so a caller may keep editing the object it passed in.
     */
    public abstract BasicValueType copy();
}
