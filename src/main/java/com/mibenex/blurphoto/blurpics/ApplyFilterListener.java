/*
 * Runs an ApplyFilterTask for its FilterFragment once the toolbar hide animation ends, so applying
 * waits until the toolbars are gone.
 */
package com.mibenex.blurphoto.blurpics;

import us.quasatro.quasatro.Utils.Popper;

class ApplyFilterListener implements Popper.ToolbarAnimationListener {

    /**
     * The {@linkplain FilterFragment}
     */
    final FilterFragment fragment;

    ApplyFilterListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToolbarAnimated() {
        new ApplyFilterTask(this).execute();
    }
}
