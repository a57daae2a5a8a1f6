/*
 * Holds one album cell's views, looked up inside the albums_item_layout child, and a link back to
 * its adapter. bind replaces the cell's click handler with one for the given album, so a recycled
 * cell must be bound again or it keeps opening the album it showed before.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
  final AlbumsAdapter adapter;
  ImageView thumbView;
  TextView nameText;
  TextView countText;
  RelativeLayout albumLayout;
  ImageView unlockIcon;

  public AlbumViewHolder(AlbumsAdapter adapter, View itemView) {
    super(itemView);
    this.adapter = adapter;
    albumLayout = itemView.findViewById(R.id.albums_item_layout);
    thumbView = albumLayout.findViewById(R.id.img_parent);
    countText = albumLayout.findViewById(R.id.count_txt_parent);
    unlockIcon = albumLayout.findViewById(R.id.img_packs_unlock);
    nameText = albumLayout.findViewById(R.id.name_txt_parent);
  }

  public void bind(Album album) {
    itemView.setOnClickListener(new AlbumClickListener(this, album));
  }
}
