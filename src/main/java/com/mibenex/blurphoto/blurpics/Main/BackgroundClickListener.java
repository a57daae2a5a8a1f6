/*
 * Click handler that opens the HomeFragment picker with both flags false, so the current canvas is
 * kept.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.view.View;

class BackgroundClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    BackgroundClickListener(HomeFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        fragment.openPicker(false, false);
    }
}
