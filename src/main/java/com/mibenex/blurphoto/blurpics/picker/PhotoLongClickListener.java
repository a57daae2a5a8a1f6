package com.mibenex.blurphoto.blurpics.picker;

import android.view.View;

class PhotoLongClickListener implements View.OnLongClickListener {

    final PhotoHolder holder;
    private final Photo photo;

    PhotoLongClickListener(PhotoHolder holder, Photo photo) {
        this.holder = holder;
        this.photo = photo;
    }

    @Override
    public boolean onLongClick(View v) {
        holder.adapter.listener.onPhotoLongClicked(photo);
        // The long press is consumed, so the release delivers no click that would toggle the
        // photo again.
        return true;
    }

}
