/*
 * Removes a foreground layer chosen in the long-press editor of HomeFragment. It takes a
 * CanvasState snapshot, removes the layer at its index, takes the editor view off the root layout
 * and commits the snapshot to history. Any exception along the way is dropped.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.Layers.OnLayerRemoveListener;

import us.quasatro.quasatro.Canvas.CanvasState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;

class LayerRemovedListener implements OnLayerRemoveListener {
    final HomeFragment fragment;
    private final RelativeLayout rootLayout;

    LayerRemovedListener(HomeFragment fragment, RelativeLayout rootLayout) {
        this.fragment = fragment;
        this.rootLayout = rootLayout;

    }

    @Override
    public void onLayerRemoved(ForegroundLayer layer, int index) {
        try {
            // Captured while the layer is still on the canvas, since removeLayer comes next and
            // the state is committed only afterwards.
            final CanvasState oldState = new CanvasState(fragment.quasatroCanvas, layer);
            fragment.quasatroCanvas.removeLayer(index);
            rootLayout.removeView(fragment.layerEditor);
            fragment.commitState(oldState);
        } catch (Exception e) {

        }
    }
}
