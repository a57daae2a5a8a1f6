/*
 * Told after each album cell is bound and when one is tapped.
 */
package com.mibenex.blurphoto.blurpics.picker;

public interface AlbumsListener {
  void onLoadFinished(int size);

  void onAlbumSelected(Album album);
}
