/*
 * Called when the serializer finishes restoring a canvas. It installs that canvas as the
 * application's canvas, replaces the current screen with the home canvas fragment, and schedules
 * DelayedDrawerShower to reveal the drawer.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.os.Handler;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Serializer.OnSerializeListener;
import us.quasatro.quasatro.General.QuasatroApplication;

class SerializeListener implements OnSerializeListener {
    final BlurPhotoMainActivity activity;

    SerializeListener(BlurPhotoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSerializeFinished(Canvas canvas) {
        QuasatroApplication.get().setCanvas(canvas);
        this.activity.navigate(CanvasFragment.newInstance(HomeFragment.class), HistoryMode.REPLACE, null);
        // Show the drawer no earlier than two seconds after app start.
        long delta = System.currentTimeMillis() - QuasatroApplication.get().getAppStartTime();
        Handler handler = new Handler();
        // Example: 500 ms after start the delay is 1500 ms; at 2000 ms or later it is 0, so the
        // drawer shows on the next turn of this thread's looper.
        handler.postDelayed(new DelayedDrawerShower(this), delta < 2000 ? 2000 - delta : 0);
    }
}
