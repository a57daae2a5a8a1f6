/*
 * Routes each touch on the canvas overlay to its UIInteraction and asks the owner to redraw. When
 * hideWhileTouching is set, it hides the overlay's layers and buttons for the length of a gesture.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.view.MotionEvent;
import android.view.View;

class OverlayTouchListener implements View.OnTouchListener {
    final BlurPhotoCanvasOverlay overlay;

    OverlayTouchListener(BlurPhotoCanvasOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            this.overlay.interaction.updateEvent(event);
            this.overlay.owner.redraw();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(this.overlay.hideWhileTouching) {
                    // setWillNotDraw(true) stops onDraw, so the layers vanish along with the
                    // visible children until the finger lifts.
                    this.overlay.setWillNotDraw(true);
                    this.overlay.setChildrenVisibility(false);
                }
            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                if(this.overlay.hideWhileTouching) {
                    this.overlay.setChildrenVisibility(true);
                    this.overlay.setWillNotDraw(false);
                }
                // History buttons refresh only when the touch ends (or is cancelled), after the
                // children are shown again.
                this.overlay.updateHistoryButtons();
            }
        } catch (Exception e) {
        }
        // Returning true claims the whole gesture, so later events keep arriving here.
        return true;
    }
}
