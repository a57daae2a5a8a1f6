/*
 * Toolbar entry holding a label, a type and a preview bitmap; value is always 0, and the
 * two-argument constructor also fixes type at 0.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.graphics.Bitmap;

public class FilterItem extends ToolbarItem {
    private Bitmap bitmap;

    public FilterItem(String label, int type, Bitmap bitmap) {
        super(label, type, 0);
        this.bitmap = bitmap;
    }

    public FilterItem(String label, Bitmap bitmap) {
        super(label, 0, 0);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
