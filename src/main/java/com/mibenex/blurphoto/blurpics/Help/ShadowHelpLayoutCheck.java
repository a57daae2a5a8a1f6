package com.mibenex.blurphoto.blurpics.Help;

// Waits until the views are ready, then builds the help animation; otherwise schedules another check.
class ShadowHelpLayoutCheck implements Runnable {
    final ShadowHelpFragment fragment;

    ShadowHelpLayoutCheck(ShadowHelpFragment f){
        fragment=f;
    }

    @Override
    public void run() {
        // The keyframes read the toolbar children, help circle, canvas view and activity. If
        // any is missing, check again later.
        if (fragment.quasatroToolbar == null || fragment.quasatroToolbar.getChildCount() <= 0 ||
                fragment.helpCircle == null || fragment.canvasView == null || fragment.getActivity() == null) {
            fragment.refresh();
        } else {
            fragment.refreshShadow();

            // Clears old steps so a rebuild never appends to a previous script.
            fragment.helpSteps.clear();
            fragment.buildKeyframes();
        }
    }
}
