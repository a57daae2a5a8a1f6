/*
 * Adapter for the regular toolbar: creates RegularViewHolder cells from the bottom toolbar item
 * layout and uses the inherited ItemAdapter bind, so selection shows only as the cell's selected
 * state, with no overlay.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

public class RegularAdapter extends ItemAdapter<RegularViewHolder> {
    final BlurPhotoRegularToolbar regularToolbar;

    public RegularAdapter(BlurPhotoRegularToolbar toolbar, List items, int selectedIndex) {
        super(toolbar, items, selectedIndex);
        this.regularToolbar = toolbar;
    }

    @Override
    public RegularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRegularHolder(parent, viewType);
    }

    public RegularViewHolder createRegularHolder(ViewGroup parent, int viewType) {
        return new RegularViewHolder(this.regularToolbar, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_toolbar, parent, false));
    }
}
