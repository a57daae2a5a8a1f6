/*
 * Result handler for the storage request: on success it starts a fresh LoadImagesTask for the
 * stored album id, otherwise it passes a null photo list to the callback without loading anything.
 */
package com.mibenex.blurphoto.blurpics.picker;

import com.mibenex.blurphoto.blurpics.ResultCallback;

class StoragePermissionForImagesCallback implements ResultCallback {
  final AlbumListFragment albumList;
  private final String albumId;
  private final PhotosLoadCallback callback;

  StoragePermissionForImagesCallback(AlbumListFragment albumList, String albumId, PhotosLoadCallback callback) {
    this.albumList = albumList;
    this.albumId = albumId;
    this.callback = callback;
  }

  @Override
  public void onResult(boolean success) {
    if (success) {
      new LoadImagesTask(albumList, albumId, callback).execute();
    } else {
      callback.onImagesLoaded(null);
    }
  }
}
