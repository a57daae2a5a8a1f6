/*
 * Adapter for the font toolbar: builds FontViewHolder cells from the font item layout and keeps
 * the inherited ItemAdapter bind, so no overlay is drawn and selection shows only through the
 * cell's selected state.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

public class FontAdapter extends ItemAdapter<FontViewHolder> {
    final BlurPhotoFontToolbar fontToolbar;

    public FontAdapter(BlurPhotoFontToolbar toolbar, List items, int selectedIndex) {
        super(toolbar, items, selectedIndex);
        this.fontToolbar = toolbar;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontHolder(parent, viewType);
    }

    public FontViewHolder createFontHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(this.fontToolbar, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_bottom_toolbar, parent, false));
    }
}
