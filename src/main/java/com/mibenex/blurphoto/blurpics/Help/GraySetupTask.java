package com.mibenex.blurphoto.blurpics.Help;

/**
 * Waits until the gray help fragment's toolbar has children and its help circle, canvas view and
 * activity exist, calling refresh until then. Once they do, it clears the queued steps and
 * rebuilds the scripted swipe.
 */
class GraySetupTask implements Runnable {

    final GrayHelpFragment fragment;

    GraySetupTask(GrayHelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.quasatroToolbar == null || fragment.quasatroToolbar.getChildCount() <= 0 || fragment.helpCircle == null || fragment.canvasView == null || fragment.getActivity() == null) {
            fragment.refresh();
        }else{
            fragment.helpSteps.clear();
            fragment.buildHelpSteps();
        }
    }
}
