/*
 * Cell for one FontItem: the shared bind runs, then the label is drawn in the item's typeface; its
 * text is not set here.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.View;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.R;

public class FontViewHolder extends ItemViewHolder {
    final BlurPhotoFontToolbar fontToolbar;
    public TextView label;

    public FontViewHolder(BlurPhotoFontToolbar toolbar, View itemView) {
        super(toolbar, itemView);
        this.fontToolbar = toolbar;
        this.label = itemView.findViewById(R.id.item_font_label);
    }

    @Override
    public void bind(ToolbarItem item, int position) {
        super.bind(item, position);
        this.label.setTypeface(((FontItem) item).getTypeface());
    }
}
