/*
 * Toolbar of typeface samples: loadItems installs a FontAdapter before the shared BaseToolbar
 * setup, and getItemWidth sets the minimum cell width from the bottom-toolbar dimension.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.content.Context;
import android.util.AttributeSet;

import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

import us.quasatro.quasatro.General.QuasatroApplication;

public class BlurPhotoFontToolbar extends BaseToolbar {
    public BlurPhotoFontToolbar(Context context) {
        super(context);
    }

    public BlurPhotoFontToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurPhotoFontToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadItems(List<ToolbarItem> items, int selected, String prefKey, boolean autoScroll) {
        // Must be set before super.loadItems, which marks the selection on it.
        this.adapter = new FontAdapter(this, items, selected);
        super.loadItems(items, selected, prefKey, autoScroll);
    }

    @Override
    protected int getItemWidth() {
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_bottom_toolbar);
    }
}
