/*
 * Cell for one FilterItem: after the shared ItemViewHolder bind it shows the item's label and its
 * bitmap in the small canvas view, while FilteringAdapter shows or hides the selection overlay
 * group.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.R;

public class FilterViewHolder extends ItemViewHolder {
    final BlurPhotoFilteringToolbar filteringToolbar;
    private TextView label;
    private ImageView image;
    ViewGroup selectionOverlay;

    public FilterViewHolder(BlurPhotoFilteringToolbar toolbar, View itemView) {
        super(toolbar, itemView);
        this.filteringToolbar = toolbar;
        this.label = itemView.findViewById(R.id.item_label);
        this.image = itemView.findViewById(R.id.small_canvas);
        this.selectionOverlay = itemView.findViewById(R.id.selection_overlay);
    }

    @Override
    public void bind(ToolbarItem item, int position) {
        super.bind(item, position);
        this.label.setText(item.getLabel());
        // Items in this strip must be FilterItem, or the cast throws ClassCastException.
        this.image.setImageBitmap(((FilterItem) item).getBitmap());
    }
}
