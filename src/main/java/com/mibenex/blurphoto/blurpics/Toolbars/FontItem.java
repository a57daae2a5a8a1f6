/*
 * Toolbar entry for a typeface: the typeface id is stored as value, the label is empty and the
 * type is 0.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.graphics.Typeface;

public class FontItem extends ToolbarItem {
    protected Typeface typeface;

    public FontItem(int typefaceId, Typeface typeface) {
        super("", 0, typefaceId);
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }
}
