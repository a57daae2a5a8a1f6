package com.mibenex.blurphoto.blurpics.picker;

/**
 * Receives tap, long-press and per-bind progress events from the photo grid.
 */
public interface PhotoSelectionListener {
    void onPhotoClicked(Photo photo);
    void onPhotoLongClicked(Photo photo);
    void onProgressUpdated(int progress);
}
