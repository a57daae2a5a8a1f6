/*
 * Click handler for the privacy screen's back control; it runs the activity's normal back
 * handling, the same path as the system back key.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.view.View;
import android.view.View.OnClickListener;

class PrivacyBackClickListener implements OnClickListener {
    final BlurPhotoPrivacyPolicyActivity activity;

    PrivacyBackClickListener(BlurPhotoPrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
