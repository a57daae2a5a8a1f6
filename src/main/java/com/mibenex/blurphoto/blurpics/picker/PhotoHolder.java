/*
 * Keeps the image and check views of one grid cell and routes the cell's taps and long presses to
 * the adapter's listener.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mibenex.blurphoto.blurpics.R;

public class PhotoHolder extends RecyclerView.ViewHolder {

    ImageView photoView;
    ImageView checkView;
    final PhotoAdapter adapter;

    public PhotoHolder(PhotoAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.photoView = itemView.findViewById(R.id.gallery_image);
        this.checkView = itemView.findViewById(R.id.chosen_image);
    }

    /**
     * Called on every bind. The new listeners replace the old ones, so a recycled cell reports the
     * photo it shows now.
     */
    public void bind(Photo photo) {
        itemView.setOnClickListener(new PhotoClickListener(this, photo));
        itemView.setOnLongClickListener(new PhotoLongClickListener(this, photo));
    }

}
