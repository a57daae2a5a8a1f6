/*
 * Waits until the cut help fragment's toolbar has children and its help circle, canvas view and
 * activity exist, calling refresh until then. Once ready it clears the queued help steps, stores
 * brush size 30 under the help preference key, and rebuilds the steps.
 */
package com.mibenex.blurphoto.blurpics.Help;

import us.quasatro.quasatro.Utils.PrefWrapper;

class CutSetupTask implements Runnable {

    final CutSelectHelpFragment fragment;

    CutSetupTask(CutSelectHelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.quasatroToolbar == null || fragment.quasatroToolbar.getChildCount() <= 0 || fragment.helpCircle == null || fragment.canvasView == null || fragment.getActivity() == null) {
            fragment.refresh();
        }else{
            fragment.helpSteps.clear();
            PrefWrapper.set("key_cut_brush_size_help", 30);
            fragment.buildHelpSteps();
        }
    }
}
