/*
 * Source of albums and their photos; both calls answer later through the given callback, not by
 * return value.
 */
package com.mibenex.blurphoto.blurpics.picker;

import com.mibenex.blurphoto.blurpics.FragmentCommunicator;

public interface AlbumLoader {
  void requestAlbums(FragmentCommunicator communicator, AlbumsCallback callback);
  void requestImages(String id, String name, FragmentCommunicator communicator, PhotosLoadCallback callback);
}
