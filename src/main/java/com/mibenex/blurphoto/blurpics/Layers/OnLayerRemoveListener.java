package com.mibenex.blurphoto.blurpics.Layers;

import us.quasatro.quasatro.Canvas.ForegroundLayer;

/**
 * Receives the layer and index whose removal was requested.
 */
public interface OnLayerRemoveListener {
    void onLayerRemoved(ForegroundLayer layer, int layerIndex);
}
