/*
 * Keeps the activity's currentFragment in step with the back stack: on each back-stack change the
 * tracked fragment is paused, then whichever fragment now fills the fragment container is resumed.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.app.FragmentManager.OnBackStackChangedListener;

import com.mibenex.blurphoto.blurpics.BaseFragment;
import com.mibenex.blurphoto.blurpics.R;

class BackStackChangeListener implements OnBackStackChangedListener {
    final BlurPhotoMainActivity activity;

    BackStackChangeListener(BlurPhotoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        if (this.activity.currentFragment != null) {
            this.activity.currentFragment.onFragmentPause();
        }
        // Looked up after the change is applied, so this is the fragment now shown; it can be null
        // when the container is empty, which the next check allows for.
        this.activity.currentFragment = (BaseFragment) this.activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        if (this.activity.currentFragment != null) {
            this.activity.currentFragment.onFragmentResume();
        }
    }
}
