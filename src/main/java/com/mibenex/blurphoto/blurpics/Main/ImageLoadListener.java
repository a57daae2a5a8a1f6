/*
 * Receives a loaded image and puts it into a new layer of the shared application canvas. Whether
 * or not an image arrived, it then navigates to the home canvas screen, replacing the current
 * history entry, and shows the main drawer. When the image is null the canvas is left as it was.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.view.View;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Cashier.CashierListener;

class ImageLoadListener implements CashierListener {
    final BlurPhotoMainActivity activity;

    ImageLoadListener(BlurPhotoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Image image) {
        if (image != null) {
            // The new layer is set first so that the following setLayerImage has a layer to
            // receive the image.
            QuasatroApplication.get().getCanvas().setLayer(new Layer());
            QuasatroApplication.get().getCanvas().setLayerImage(-1, image);
            // Stores the new session, as a picked photo is, so it is restored on the next start.
            QuasatroApplication.get().commitToHistory(null);
        }
        this.activity.navigate(CanvasFragment.newInstance(HomeFragment.class), HistoryMode.REPLACE, null);
        this.activity.findViewById(R.id.drawer_main).setVisibility(View.VISIBLE);
    }
}
