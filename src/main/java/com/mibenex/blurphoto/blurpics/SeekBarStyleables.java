/*
 * Re-exports three generated R.styleable arrays as public constants in one holder. The fields
 * refer to the generated arrays themselves, not copies, and the private constructor blocks
 * instances.
 */
package com.mibenex.blurphoto.blurpics;

/**
 * The styleable attribute arrays that the custom views pass to obtainStyledAttributes; the code
 * reads them by index, so each array keeps the order declared in res/values/attrs.xml.
 */
public final class SeekBarStyleables {
    public static final int[] OverlayOptions = R.styleable.OverlayOptions;
    public static final int[] SeekBarOptions = R.styleable.SeekBarOptions;
    public static final int[] PopperOptions = R.styleable.PopperOptions;

    private SeekBarStyleables() {
    }
}
