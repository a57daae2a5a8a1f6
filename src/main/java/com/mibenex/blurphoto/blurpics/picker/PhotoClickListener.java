/*
 * Forwards a tap on a grid cell to the adapter's selection listener, together with the photo
 * captured at bind time.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {

    final PhotoHolder holder;
    private final Photo photo;

    PhotoClickListener(PhotoHolder holder, Photo photo) {
        this.holder = holder;
        this.photo = photo;
    }

    @Override
    public void onClick(View v) {
        this.holder.adapter.listener.onPhotoClicked(photo);
    }

}
