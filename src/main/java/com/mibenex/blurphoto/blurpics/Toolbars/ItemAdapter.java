/*
 * Base adapter for every toolbar: holds the item list and the selected index, counts items and
 * passes each to its holder's bind. Holders and ItemClickListener read and change selectedPosition
 * through the toolbar's adapter field.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class ItemAdapter<ViewHolderType extends ItemViewHolder> extends RecyclerView.Adapter<ViewHolderType> {
    final BaseToolbar toolbar;
    protected List<ToolbarItem> items;
    protected int selectedPosition;

    public ItemAdapter(BaseToolbar toolbar, List items, int selectedPosition) {
        this.toolbar = toolbar;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cells appear and BaseToolbar skips its width pass.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolderType holder, int position) {
        holder.bind(this.items.get(position), position);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; callers must notify the adapter so cells rebind.
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
}
