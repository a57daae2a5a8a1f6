package com.mibenex.blurphoto.blurpics.picker;

import android.annotation.SuppressLint;
import android.view.View;

import com.mibenex.blurphoto.blurpics.PhotoSource;

class CameraClickListener implements View.OnClickListener {

    final MediaPickerFragment fragment;

    CameraClickListener(MediaPickerFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        // The button stays hidden while the capture runs. onActivityResult, or a denied permission,
        // shows it again.
        fragment.cameraButton.setVisibility(View.INVISIBLE);

        // The handler receives the permission result from the communicator.
        fragment.communicator.pickPhoto(PhotoSource.CAMERA, new CameraPermissionHandler(this));
    }

}
