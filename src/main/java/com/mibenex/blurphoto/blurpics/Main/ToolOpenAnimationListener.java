/*
 * Runs after HomeFragment's toolbars finish hiding and navigates to the tool fragment named in the
 * validator response, adding it to history with HistoryMode.ADD. Both branches create the tool
 * through CanvasFragment.newInstance. Exceptions during navigation are caught and dropped.
 */
package com.mibenex.blurphoto.blurpics.Main;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;

import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.General.Validator;
import us.quasatro.quasatro.Tools.CutCorrectFragment;
import us.quasatro.quasatro.Tools.CutSelectFragment;
import us.quasatro.quasatro.Utils.Popper;

class ToolOpenAnimationListener implements Popper.ToolbarAnimationListener {
    final HomeFragment fragment;
    private final Validator.Response response;

        ToolOpenAnimationListener(HomeFragment fragment, final Validator.Response response) {
            this.fragment = fragment;
            this.response = response;
        }

        @Override
        public void onToolbarAnimated() {
            try {
            // The layer checked is the background when it is active, and otherwise the active
            // foreground layer, so the cut-out test applies to whatever the user is editing.
            final Layer layer = fragment.quasatroCanvas.backgroundIsActive() ? fragment.quasatroCanvas.layer() : fragment.quasatroCanvas.activeLayer();

                // A layer that is already cut out opens the cut correction tool instead of the cut selection
                if (null != response.getToolClass() && layer.isCutout() && response.getToolClass().equals(CutSelectFragment.class)) {
                    fragment.communicator.navigate(CanvasFragment.newInstance(CutCorrectFragment.class), HistoryMode.ADD, null);
                } else {
                    fragment.communicator.navigate(CanvasFragment.newInstance(response.getToolClass()), HistoryMode.ADD, null);
                }
            } catch (Exception e) {

            }
        }
    }
