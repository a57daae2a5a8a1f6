/*
 * Drives one demo step while the help circle moves toward the next one. When the animation starts,
 * it dispatches the step to the fragment's listeners and advances stepIndex. If the step names a
 * view, it also sends that view a synthetic MotionEvent. When the animation ends, it calls
 * playHelpStep again, which chains the loop.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.mibenex.blurphoto.blurpics.TouchState;

final class HelpAnimationListener implements Animation.AnimationListener {
    private final TouchState step;
    private final boolean brushCircle;
    final HelpFragment fragment;

    HelpAnimationListener(HelpFragment helpFragment, TouchState touchState, boolean brushCircle) {
        this.fragment = helpFragment;
        this.step = touchState;
        this.brushCircle = brushCircle;
    }

    public void onAnimationEnd(Animation animation) {
        this.fragment.playHelpStep(this.brushCircle);
    }

    public void onAnimationStart(Animation animation) {
        HelpFragment.dispatchStep(this.fragment, this.step);
        // Skipped once onPause or resetSteps has emptied the list, so stepIndex does not move past
        // a cleared loop.
        if (!this.fragment.helpSteps.isEmpty()) {
            this.fragment.stepIndex++;
            if (this.step.view != null) {
                long eventTime = SystemClock.uptimeMillis();
                // Arguments are evaluated left to right. With eventCounter at 2, downTime is
                // now+210, eventTime is now+300, and the counter becomes 3.
                this.step.view.dispatchTouchEvent(MotionEvent.obtain(this.fragment.eventCounter * 100 + eventTime + 10, eventTime + HelpFragment.incrementEventCounter(this.fragment) * 100, this.step.action, this.step.startX, this.step.startY, 0));
            }
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
