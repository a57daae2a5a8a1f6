/*
 * Gets album lists, partial or final, or null after a failed request.
 */
package com.mibenex.blurphoto.blurpics.picker;

import java.util.ArrayList;

public interface AlbumsCallback {
  void onAlbumsLoaded(ArrayList<Album> albums);
}
