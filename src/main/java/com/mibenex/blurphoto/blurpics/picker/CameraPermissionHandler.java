package com.mibenex.blurphoto.blurpics.picker;

import com.mibenex.blurphoto.blurpics.ResultCallback;

class CameraPermissionHandler implements ResultCallback {

    final CameraClickListener clickListener;

    CameraPermissionHandler(CameraClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean result) {
        // Only a granted result launches the camera, and a denial does nothing here.
        if (result) {
            clickListener.fragment.launchCamera();
        }
    }
}
