/*
 * Adapter for the filtering toolbar: inflates the filter item layout into FilterViewHolder cells,
 * binds them through ItemAdapter, then sets each overlay from selectedPosition. Because the
 * overlay depends on that field, code that moves the selection notifies the whole data set so
 * every overlay is recomputed.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

public class FilteringAdapter extends ItemAdapter<FilterViewHolder> {
    final BlurPhotoFilteringToolbar filteringToolbar;

    public FilteringAdapter(BlurPhotoFilteringToolbar toolbar, List items, int selectedIndex) {
        super(toolbar, items, selectedIndex);
        this.filteringToolbar = toolbar;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindFilterHolder(holder, position);
    }

    /**
     * Common bind first, then the overlay is VISIBLE only at selectedPosition and INVISIBLE
     * elsewhere, so the cell size never changes.
     */
    public void bindFilterHolder(FilterViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.selectionOverlay.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    public FilterViewHolder createFilterHolder(ViewGroup parent, int viewType) {
        // parent supplies layout params only; RecyclerView attaches the view itself.
        return new FilterViewHolder(this.filteringToolbar, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_toolbar, parent, false));
    }
}
