/*
 * Runnable that moves from the splash screen to the starter screen, then finishes the splash
 * activity so back does not return to it.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Intent;

class SplashNavigationTask implements Runnable {
    final BlurPhotoSplashActivity activity;

    SplashNavigationTask(BlurPhotoSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.startActivity(new Intent(this.activity, BlurPhotoStarterActivity.class));
        this.activity.finish();
    }
}
