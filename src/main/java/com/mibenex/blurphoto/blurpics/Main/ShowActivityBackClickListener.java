/*
 * Click handler for the saved-images screen's back control; it runs the activity's normal back
 * handling, the same as the system back key.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.view.View;
import android.view.View.OnClickListener;

class ShowActivityBackClickListener implements OnClickListener {
    final BlurPhotoSave_Images_ShowActivity activity;

    ShowActivityBackClickListener(BlurPhotoSave_Images_ShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
