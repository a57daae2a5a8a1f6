/*
 * Adapter for the color toolbar: inflates the color item layout into ColorViewHolder cells and,
 * after the shared ItemAdapter bind, shows a selection overlay on the selected cell only. The
 * typed toolbar reference lets holders be built with the concrete toolbar type.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

public class ColorAdapter extends ItemAdapter<ColorViewHolder> {
    final BlurPhotoColorToolbar colorToolbar;

    public ColorAdapter(BlurPhotoColorToolbar toolbar, List items, int selectedIndex) {
        super(toolbar, items, selectedIndex);
        this.colorToolbar = toolbar;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        bindColorHolder(holder, position);
    }

    /**
     * Runs the common bind first, then shows the overlay only on the selected cell. Hidden
     * overlays are INVISIBLE, so they keep their layout space.
     */
    public void bindColorHolder(ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.selectionOverlay.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // layout params.
        return new ColorViewHolder(this.colorToolbar, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_toolbar, parent, false));
    }
}
