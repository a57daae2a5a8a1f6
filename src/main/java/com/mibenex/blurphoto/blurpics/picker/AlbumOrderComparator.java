/*
 * Orders albums so that those named like the app or like the cutouts folder come first, with the
 * app's album ahead of the cutouts album. Every other pair compares equal, so the stable
 * Collections.sort keeps their earlier order.
 */
package com.mibenex.blurphoto.blurpics.picker;

import java.util.Comparator;

class AlbumOrderComparator implements Comparator {
  final LoadAlbumsTask task;

  AlbumOrderComparator(LoadAlbumsTask task) {
    this.task = task;
  }

  public int compareAlbums(Album f1, Album f2) {
    int result;
    if (f1.getName().equals(task.albumList.pixDirName) && f2.getName().equals(task.albumList.appName)) {
      result = 1;
    } else if (f2.getName().equals(task.albumList.pixDirName) && f1.getName().equals(task.albumList.appName)) {
      result = -1;
    } else if (f1.getName().equals(task.albumList.pixDirName) || f1.getName().equals(task.albumList.appName)) {
      result = -1;
    } else if (f2.getName().equals(task.albumList.pixDirName) || f2.getName().equals(task.albumList.appName)) {
      result = 1;
    } else {
      result = 0;
    }
    return result;
  }

  /**
   * This is a raw Comparator: each element is cast to Album, so elements of other types throw
   * ClassCastException.
   */
  @Override public int compare(Object o1, Object o2) {
    return compareAlbums((Album) o1, (Album) o2);
  }
}
