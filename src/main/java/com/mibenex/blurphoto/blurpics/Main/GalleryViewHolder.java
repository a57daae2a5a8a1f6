/*
 * Caches a gallery cell's image and title views so that getView can take them back from the view
 * tag.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.widget.ImageView;
import android.widget.TextView;

class GalleryViewHolder {
    ImageView image;
    TextView title;
    final GalleryAdapter adapter;

    GalleryViewHolder(GalleryAdapter adapter) {
        this.adapter = adapter;
    }
}
