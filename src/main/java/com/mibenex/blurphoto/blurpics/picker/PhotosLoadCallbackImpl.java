/*
 * Receives the loaded photo list and hands it to the fragment's adapter. It then ends the loading
 * state that loadPhotos began; any exception thrown along the way is swallowed.
 */
package com.mibenex.blurphoto.blurpics.picker;

import com.mibenex.blurphoto.blurpics.Layers.ProgressStyle;

import java.util.ArrayList;

class PhotosLoadCallbackImpl implements PhotosLoadCallback {

    final PhotoPickerFragment fragment;

    PhotosLoadCallbackImpl(PhotoPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImagesLoaded(ArrayList<Photo> photoList) {
        try {
            fragment.photoAdapter.setPhotos(photoList);
            fragment.refreshLayout.setRefreshing(false);
            fragment.disableUserInteraction(false, ProgressStyle.NONE);
        } catch (Exception e) {
        }
    }

}
