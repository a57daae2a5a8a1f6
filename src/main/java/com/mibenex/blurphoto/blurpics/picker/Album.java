/*
 * Holds one picker album: bucket id, display name, thumbnail path and image count; the constructor
 * takes the path before the name. Only the count changes after construction.
 */
package com.mibenex.blurphoto.blurpics.picker;

public class Album {
  private String id;
  private String name;
  private String thumbPath;
  private int count;
  private boolean enabled = true;

  public Album(String id, String thumbPath, String name, int count) {
    this.id = id;
    this.thumbPath = thumbPath;
    this.name = name;
    this.count = count;
  }

  public String getId() {
    return id;
  }

  public void setCount(int sum) {
    count = sum;
  }

  public String getThumbPath() {
    return thumbPath;
  }

  public String getName() {
    return name;
  }

  public int getCount() {
    return count;
  }
}
