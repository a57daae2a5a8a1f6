/*
 * Toolbar of filter previews: installs a FilteringAdapter, whose holders show a label and a
 * thumbnail bitmap, then runs the shared BaseToolbar setup with cells at least the filters-toolbar
 * width.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.content.Context;
import android.util.AttributeSet;

import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

import us.quasatro.quasatro.General.QuasatroApplication;

public class BlurPhotoFilteringToolbar extends BaseToolbar {
    public BlurPhotoFilteringToolbar(Context context) {
        super(context);
    }

    public BlurPhotoFilteringToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurPhotoFilteringToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadItems(List<ToolbarItem> items, int selected, String prefKey, boolean autoScroll) {
        // Assigned first because super.loadItems uses this adapter.
        this.adapter = new FilteringAdapter(this, items, selected);
        super.loadItems(items, selected, prefKey, autoScroll);
    }

    @Override
    protected int getItemWidth() {
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
    }
}
