/*
 * Sorts cutout files for listCutouts by last-modified time; a file whose time can't be read
 * reports 0 and so goes last.
 */
package com.mibenex.blurphoto.blurpics.picker;

import java.io.File;
import java.util.Comparator;

class FileDateComparator implements Comparator {

  final AlbumListFragment albumList;

  FileDateComparator(AlbumListFragment albumList) {
    this.albumList = albumList;
  }

  // Newest first
  public int compareByDate(File f1, File f2) {
    return Long.compare(f2.lastModified(), f1.lastModified());
  }

  @Override public int compare(Object o1, Object o2) {
    return compareByDate((File) o1, (File) o2);
  }
}
