/*
 * Click handler that asks the home fragment to open its picker, passing true and then false as the
 * two flags.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.view.View;
import android.view.View.OnClickListener;

class MainFragmentClickListener implements OnClickListener {
    final HomeFragment fragment;

    MainFragmentClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.openPicker(true, false);
    }
}
