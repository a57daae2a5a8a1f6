package com.mibenex.blurphoto.blurpics.picker;

import java.util.ArrayList;

public interface PhotosLoadCallback {
  /**
   * photos is null when storage access is denied. Partial lists may come before the final one.
   */
  void onImagesLoaded(ArrayList<Photo> photos);
}
