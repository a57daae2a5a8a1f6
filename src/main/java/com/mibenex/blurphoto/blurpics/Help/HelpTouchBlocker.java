/*
 * Returns true for every touch, so each event on the view it is set on is consumed there.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.view.MotionEvent;
import android.view.View;

final class HelpTouchBlocker implements View.OnTouchListener {
    final HelpFragment fragment;

    HelpTouchBlocker(HelpFragment helpFragment) {
        this.fragment = helpFragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
