package com.mibenex.blurphoto.blurpics.Toolbars;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    final BaseToolbar toolbar;

    public ItemViewHolder(BaseToolbar toolbar, View itemView) {
        super(itemView);
        this.toolbar = toolbar;
    }

    /**
     * itemWidth is applied here, so a width change needs a rebind.
     */
    public void bind(ToolbarItem item, int position) {
        boolean selected = true;
        this.itemView.setMinimumWidth(this.toolbar.itemWidth);
        // A recycled view may still be pressed and hold the touch listener of a type 3 item.
        this.itemView.setPressed(false);
        this.itemView.setOnTouchListener(null);
        // type 0 follows the adapter selection, 3 stays pressed, 2 keeps its own toggle state
        if (item.getType() == 0) {
            // Compared with the adapter's selection, not toolbar.selectedIndex.
            if (position != this.toolbar.adapter.getSelectedPosition()) {
                selected = false;
            }
            this.itemView.setSelected(selected);
        } else if (3 == item.getType()) {
            this.itemView.setPressed(true);
            this.itemView.setOnTouchListener(new ItemTouchListener(this));
        } else if (2 != item.getType()) {
            this.itemView.setSelected(false);
        }
        // A new listener on each bind captures this item and position for the recycled view.
        this.itemView.setOnClickListener(new ItemClickListener(this, item, position));
    }
}
