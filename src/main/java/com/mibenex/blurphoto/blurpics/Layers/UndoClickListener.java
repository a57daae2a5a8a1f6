/*
 * Undo button action: has the owner undo, refreshes both buttons' state, then redraws. It is
 * attached only when the owner is an UndoRedoHandler.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
    final BlurPhotoCanvasOverlay overlay;
    UndoClickListener(BlurPhotoCanvasOverlay overlay) {
        this.overlay = overlay;
    }
    @Override
    public void onClick(View v) {
        ((UndoRedoHandler) this.overlay.owner).onUndo();
        this.overlay.updateHistoryButtons();
        this.overlay.owner.redraw();
    }
}
