/*
 * Runnable that passes its tracker to the overlay's trackProgress each time it runs, so progress
 * tracking can be scheduled wherever a Runnable is accepted.
 */
package com.mibenex.blurphoto.blurpics.Layers;

class ProgressUpdateTask implements Runnable {

    final BlurPhotoProgressOverlay overlay;
    private final ProgressTracker tracker;

    ProgressUpdateTask(BlurPhotoProgressOverlay overlay, ProgressTracker tracker) {
        this.overlay = overlay;
        this.tracker = tracker;
    }

    @Override
    public void run() {
        overlay.trackProgress(this.tracker);
    }
}
