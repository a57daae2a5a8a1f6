/*
 * Click handler attached to each cell at bind time, holding the item and position it was bound
 * with. Type 2 items flip their own selected flag and report to the toggle listener; other items
 * report to the selection listener, and type 0 items also become the adapter selection, saved
 * under the toolbar's key. After a selection report it may nudge the strip one step and saves the
 * first visible position for BaseToolbar.loadItems.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.View;

import us.quasatro.quasatro.Utils.PrefWrapper;

class ItemClickListener implements View.OnClickListener {
    final ItemViewHolder holder;
    private final ToolbarItem item;
    private final int position;

    ItemClickListener(ItemViewHolder holder, ToolbarItem item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (2 == this.item.getType()) {
            // Reading isSelected back hands the listener the new state.
            this.holder.itemView.setSelected(!this.holder.itemView.isSelected());
            if (this.holder.toolbar.toggleListener != null) {
                this.holder.toolbar.toggleListener.onToolbarItemToggled(this.item, this.holder.itemView.isSelected());
            }
        } else {
            if (this.item.getType() == 0) {
                // Only type 0 moves the shared selection; the full notify rebinds every cell so
                // the old one loses its selected look.
                this.holder.toolbar.adapter.setSelectedPosition(this.position);
                this.holder.toolbar.adapter.notifyDataSetChanged();
                if (this.holder.toolbar.prefKey != null) {
                    PrefWrapper.set(this.holder.toolbar.prefKey + "_ext_selected", this.position);
                }
            }
            if (this.holder.toolbar.clickListener != null) {
                // selectedIndex still holds the previous click here; it is updated at the end.
                this.holder.toolbar.clickListener.onToolbarItemSelected(this.item, this.position, this.holder.toolbar.selectedIndex);
                ToolbarLayoutManager layoutManager = (ToolbarLayoutManager) this.holder.toolbar.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastCompltelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // A click on an edge item scrolls one further, e.g. first visible position 4
                // scrolls to 3; position 0 and the last item do not trigger it.
                if (this.holder.toolbar.autoScroll) {
                    if ((firstVisiblePosition == this.position || firstCompletelyVisiblePosition == this.position) && this.position > 0) {
                        this.holder.toolbar.smoothScrollToPosition(this.position - 1);
                    } else if ((lastVisiblePosition == this.position || lastCompltelyVisiblePosition == this.position) && this.position < this.holder.toolbar.adapter.getItemCount() - 1) {
                        this.holder.toolbar.smoothScrollToPosition(this.position + 1);
                    }
                }
                if (this.holder.toolbar.prefKey != null) {
                    // Read again after the auto-scroll step; loadItems passes it to scrollToPosition on the next
                    // load.
                    PrefWrapper.set(this.holder.toolbar.prefKey + "_ext_visible", layoutManager.findFirstVisibleItemPosition());
                }
            }
        }
        // Runs for every click, toggles included.
        this.holder.toolbar.selectedIndex = this.position;
    }
}
