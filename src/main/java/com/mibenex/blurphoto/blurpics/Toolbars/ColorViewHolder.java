/*
 * Cell for one ColorItem: the shared bind handles width, state and click, then the swatch gets an
 * oval in the item's color; ColorAdapter toggles selectionOverlay.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.View;

import com.mibenex.blurphoto.blurpics.R;

public class ColorViewHolder extends ItemViewHolder {
    final BlurPhotoColorToolbar colorToolbar;
    private View colorView;
    View selectionOverlay;

    public ColorViewHolder(BlurPhotoColorToolbar toolbar, View itemView) {
        super(toolbar, itemView);
        this.colorToolbar = toolbar;
        this.colorView = itemView.findViewById(R.id.item_color);
        this.selectionOverlay = itemView.findViewById(R.id.selection_overlay);
    }

    @Override
    public void bind(ToolbarItem item, int position) {
        super.bind(item, position);
        // Every item in this strip must be a ColorItem; a new drawable is built on each bind.
        this.colorView.setBackground(BlurPhotoColorToolbar.createColorDrawable(((ColorItem) item).getColor()));
    }
}
