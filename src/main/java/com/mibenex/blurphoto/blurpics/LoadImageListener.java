/*
 * Receives an image loaded for a BaseFragment and adds it to the application canvas, either as a
 * new foreground layer or as a replacement for the main layer. It records the undo state in
 * history, then pops the current screen and puts a fresh HomeFragment in its place. Input is
 * unblocked in every case, including a null image or a detached fragment.
 */
package com.mibenex.blurphoto.blurpics;

import android.graphics.RectF;

import us.quasatro.quasatro.Canvas.CanvasLayerState;
import us.quasatro.quasatro.Canvas.CanvasState;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.CutState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Cashier.CashierListener;

import com.mibenex.blurphoto.blurpics.Layers.ProgressStyle;
import com.mibenex.blurphoto.blurpics.Main.HomeFragment;

class LoadImageListener implements CashierListener {

    /**
     * The {@linkplain BaseFragment} we hold
     */
    final BaseFragment fragment;

    /**
     * Flag if the loaded image would be separate layer
     */
    private final boolean foreground;

    /**
     * Flag if the new layer has transparent background
     */
    private final boolean cutout;

    /**
     * Creates a new {@linkplain LoadImageListener}
     * @param fragment The calling fragment
     * @param isForeground Load in a foreground layer
     * @param isCutout The new layer is cutout type
     */
    LoadImageListener(BaseFragment fragment, boolean isForeground, boolean isCutout) {
        this.fragment = fragment;
        this.foreground = isForeground;
        this.cutout = isCutout;
    }

    @Override
    public void onImageLoaded(Image image) {
        // If the image is null or the fragment is detached, the canvas and navigation are left
        // untouched and only the overlay is cleared.
        if (image != null && fragment.communicator!=null) {
            CombinedState combined = null;
            if (foreground) {
                // New foreground on the stack
                ForegroundLayer fg = new ForegroundLayer();
                fg.setIsCutout(cutout);
                int layerIndex = QuasatroApplication.get().getCanvas().addLayer(fg);
                combined = new CombinedState();
                combined.append(new CanvasState(QuasatroApplication.get().getCanvas(), fg));
                QuasatroApplication.get().getCanvas().setLayerImage(layerIndex, image);

                RectF imageRect = QuasatroApplication.get().getCanvas().layer().boundingRect();
                // Each side is inset by a quarter of the size, so the new layer is fitted at half
                // size in the center. For example, an 800×600 rect becomes a 400×300 rect.
                imageRect.inset(imageRect.width() / 4, imageRect.height() / 4);
                QuasatroApplication.get().getCanvas().transformToRect(layerIndex, imageRect, true);
            }
            else {
                // Replace the main layer, keeping the previous one and its cuts in history
                if (QuasatroApplication.get().getCanvas().layer() != null) {
                    combined = new CombinedState();
                    combined.append(new CanvasLayerState(QuasatroApplication.get().getCanvas(), QuasatroApplication.get().getCanvas().layer()));
                    // Adds one CutState for each existing layer, so the cuts of every layer are
                    // kept along with the old main layer.
                    for (int i = 0; i < QuasatroApplication.get().getCanvas().layersCount(); i++) {
                        combined.append(new CutState(QuasatroApplication.get().getCanvas().layerAtIndex(i)));
                    }
                }
                Layer newImage = new Layer();
                newImage.setIsCutout(cutout);
                QuasatroApplication.get().getCanvas().setLayer(newImage);
                QuasatroApplication.get().getCanvas().setLayerImage(-2, image);
                // The new main layer is fitted to the host's canvas rect.
                QuasatroApplication.get().getCanvas().transformToRect(-2, fragment.communicator.getCanvasRect(), true);
            }
            QuasatroApplication.get().commitToHistory(combined);
            // The exit animation is set before the pop so that the pop slides this screen upward.
            fragment.setExitTopUp();
            fragment.communicator.navigate(null, HistoryMode.POP_OFF, null);
            fragment.communicator.navigate(CanvasFragment.newInstance(HomeFragment.class), HistoryMode.REPLACE, null);
        }
        fragment.disableUserInteraction(false, ProgressStyle.NONE);
    }
}
