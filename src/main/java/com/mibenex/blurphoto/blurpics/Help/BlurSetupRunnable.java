package com.mibenex.blurphoto.blurpics.Help;

/**
 * Reschedules itself until the toolbar has children, the circle and canvas views exist and getActivity() is
 * non-null.
 */
final class BlurSetupRunnable implements Runnable {
    final BlurHelpFragment fragment;

    BlurSetupRunnable(BlurHelpFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.quasatroToolbar == null || fragment.quasatroToolbar.getChildCount() <= 0 || fragment.helpCircle == null || fragment.canvasView == null || fragment.getActivity() == null) {
            fragment.refresh();
            return;
        }
        // Cleared first so a repeated run does not append a second set of steps.
        fragment.helpSteps.clear();
        fragment.buildSteps();
    }
}
