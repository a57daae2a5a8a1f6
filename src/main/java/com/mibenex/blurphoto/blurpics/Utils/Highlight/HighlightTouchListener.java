/*
 * Drives the walkthrough forward from the overlay. Every touch event scrolls a RecyclerView target
 * back to its top or collapses a floating actions menu target. Each finger lift either advances
 * stepIndex and redraws, or on the last step fades and removes the overlay and stores the done
 * flag.
 */
package com.mibenex.blurphoto.blurpics.Utils.Highlight;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import us.quasatro.quasatro.Utils.PrefWrapper;

class HighlightTouchListener implements View.OnTouchListener {
    final BlurPhotoHighlightLayout layout;

    HighlightTouchListener(BlurPhotoHighlightLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View currentView, MotionEvent motionEvent) {
        // Once the walkthrough has ended the event is left unconsumed; otherwise every event is
        // consumed by returning true.
        if (layout.steps == null) return false;

        View targetView = layout.findViewById(layout.steps.get(layout.stepIndex).getTargetId());
        if (targetView instanceof RecyclerView) {
            ((RecyclerView) targetView).scrollToPosition(0);
        } else if (targetView instanceof FloatingActionsMenu) {
            ((FloatingActionsMenu) targetView).collapse();
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // With 3 steps, a lift at index 0 or 1 advances to the next step, and a lift at index
            // 2 ends the walkthrough.
            if (layout.stepIndex < layout.steps.size() -1) {
                // Clear image to make draw call know it's the time to advance to the next step
                layout.annotationView.setImageDrawable(null);
                BlurPhotoHighlightLayout.advanceStep(layout);
                layout.invalidate();
            } else {
                layout.fadeOutOverlay();
                PrefWrapper.set(layout.prefKey, true);
                layout.removeView(layout.annotationView);
                layout.annotationView = null;
                layout.steps = null;
            }
        }
        return true;
    }
}
