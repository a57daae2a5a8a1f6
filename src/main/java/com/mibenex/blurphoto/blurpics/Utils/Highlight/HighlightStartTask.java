/*
 * Starts a walkthrough once showSteps posts it. Each given step is copied twice, into the live
 * steps and into initialSteps kept for restarts. Then prefKey is stored, and resetHighlight
 * returns to step 0 and redraws.
 */
package com.mibenex.blurphoto.blurpics.Utils.Highlight;

import java.util.ArrayList;

class HighlightStartTask implements Runnable {
    final BlurPhotoHighlightLayout layout;
    private final ArrayList steps;
    private final String prefKey;

    HighlightStartTask(BlurPhotoHighlightLayout layout, ArrayList steps, String prefKey) {
        this.layout = layout;
        this.steps = steps;
        this.prefKey = prefKey;
    }

    @Override
    public void run() {

        layout.steps = new ArrayList<>();
        layout.initialSteps = new ArrayList<>();
        for(int i = 0;i<steps.size(); i++) {
            layout.steps.add(new HighlightStep((HighlightStep)steps.get(i)));
            layout.initialSteps.add(new HighlightStep((HighlightStep)steps.get(i)));
        }
        layout.prefKey = prefKey;
        layout.resetHighlight();
    }
}
