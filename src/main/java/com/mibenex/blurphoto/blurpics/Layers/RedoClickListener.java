/*
 * Redo button action: has the owner redo, refreshes both buttons' state, then redraws. setOwner
 * attaches it only for an UndoRedoHandler owner.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.view.View;

class RedoClickListener implements View.OnClickListener {
    final BlurPhotoCanvasOverlay overlay;
    RedoClickListener(BlurPhotoCanvasOverlay overlay) {
        this.overlay = overlay;
    }
    @Override
    public void onClick(View v) {
        ((UndoRedoHandler) this.overlay.owner).onRedo();
        this.overlay.updateHistoryButtons();
        this.overlay.owner.redraw();
    }
}
