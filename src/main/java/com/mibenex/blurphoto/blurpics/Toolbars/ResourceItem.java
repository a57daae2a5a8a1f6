/*
 * Toolbar entry whose icon is decoded from a resource once, at construction, through the
 * application resources. The short constructor makes a type 0 item with value 0; the long one
 * takes type and value explicitly.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import us.quasatro.quasatro.General.QuasatroApplication;

public class ResourceItem extends ToolbarItem {
    private Bitmap bitmap;

    public ResourceItem(int resId, String label) {
        super(label, 0, 0);
        this.bitmap = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), resId);
    }

    public ResourceItem(int resId, String label, int specialType, int specialValue) {
        super(label, specialType, specialValue);
        this.bitmap = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), resId);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
