package com.mibenex.blurphoto.blurpics.picker;

import android.view.View;

import com.mibenex.blurphoto.blurpics.ResultCallback;

class CameraPermissionHandler implements ResultCallback {

    final CameraClickListener clickListener;

    CameraPermissionHandler(CameraClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean result) {
        // Only a granted result launches the camera. A denial shows the hidden camera button again.
        if (result) {
            clickListener.fragment.launchCamera();
        } else {
            clickListener.fragment.cameraButton.setVisibility(View.VISIBLE);
        }
    }
}
