/*
 * Posted through a Handler by SerializeListener; when it runs, it makes the main drawer view of
 * that listener's activity visible.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.view.View;

import com.mibenex.blurphoto.blurpics.R;

class DelayedDrawerShower implements Runnable {
    final SerializeListener listener;

    DelayedDrawerShower(SerializeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.findViewById(R.id.drawer_main).setVisibility(View.VISIBLE);
    }
}
