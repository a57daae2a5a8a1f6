/*
 * Cell for one ResourceItem: after the shared bind sets width, state and click handler, it fills
 * the image with the item's decoded bitmap and the label with its text.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.R;

public class RegularViewHolder extends ItemViewHolder {
    final BlurPhotoRegularToolbar regularToolbar;
    public ImageView image;
    public TextView label;

    public RegularViewHolder(BlurPhotoRegularToolbar toolbar, View itemView) {
        super(toolbar, itemView);
        this.regularToolbar = toolbar;
        this.image = itemView.findViewById(R.id.item_image);
        this.label = itemView.findViewById(R.id.item_label);
    }

    @Override
    public void bind(ToolbarItem item, int position) {
        super.bind(item, position);
        // Every item in this strip must be a ResourceItem for this cast.
        this.image.setImageBitmap(((ResourceItem) item).getBitmap());
        this.label.setText(item.getLabel());
    }
}
