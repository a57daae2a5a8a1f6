package com.mibenex.blurphoto.blurpics.Help;

/**
 * Waits until the toolbar has children and the views exist, because buildHelpSteps reads
 * toolbar child positions.
 */
class CutHelpRedrawTask implements Runnable {
        final CutHelpFragment owner;

        CutHelpRedrawTask(final CutHelpFragment owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (owner.quasatroToolbar != null && owner.quasatroToolbar.getChildCount() > 0 && owner.helpCircle != null && owner.canvasView != null && owner.getActivity() != null) {
                // Clearing first keeps a rebuild from appending a second copy of the script.
                owner.helpSteps.clear();
                owner.buildHelpSteps();
            } else
                owner.refresh();
        }
    }
