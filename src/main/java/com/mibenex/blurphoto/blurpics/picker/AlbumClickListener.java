/*
 * Tap handler for one album cell; it passes its album to the listener that the holder's adapter
 * was built with.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.view.View;

class AlbumClickListener implements View.OnClickListener {
  final AlbumViewHolder holder;
  private final Album album;

  AlbumClickListener(AlbumViewHolder holder, Album album) {
    this.holder = holder;
    this.album = album;
  }

  @Override public void onClick(View v) {
    holder.adapter.listener.onAlbumSelected(album);
  }
}
