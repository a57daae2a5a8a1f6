/*
 * Turns a swipe-down gesture on the photo grid into a new loadPhotos call on the owning fragment.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final PhotoPickerFragment fragment;

    RefreshListener(PhotoPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadPhotos();
    }
}
