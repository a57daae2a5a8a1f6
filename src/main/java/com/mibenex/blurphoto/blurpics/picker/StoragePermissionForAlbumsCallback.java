/*
 * Result handler for the storage request: on success it starts a new LoadAlbumsTask with the given
 * callback, otherwise it passes null to the callback without loading anything.
 */
package com.mibenex.blurphoto.blurpics.picker;

import com.mibenex.blurphoto.blurpics.ResultCallback;

class StoragePermissionForAlbumsCallback implements ResultCallback {
  final AlbumListFragment albumList;
  private final AlbumsCallback callback;

  StoragePermissionForAlbumsCallback(AlbumListFragment albumList, AlbumsCallback callback) {
    this.albumList = albumList;
    this.callback = callback;
  }

  @Override
  public void onResult(boolean success) {
    if (success) {
      new LoadAlbumsTask(albumList, callback).execute();
    } else {
      callback.onAlbumsLoaded(null);
    }
  }
}
