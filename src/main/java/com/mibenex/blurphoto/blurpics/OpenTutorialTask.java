package com.mibenex.blurphoto.blurpics;

/**
 * Posted from FilterFragment.onResume with a one-second delay. It runs on the main thread and
 * opens the given tutorial.
 */
class OpenTutorialTask implements Runnable {

    /**
     * The {@linkplain FilterFragment}
     */
    final FilterFragment fragment;

    /**
     * The tutorial index
     */
    private final int tutorialId;

    /**
     * Creates a new {@linkplain OpenTutorialTask}
     * @param fragment The {@linkplain FilterFragment}
     * @param tutorialId The tutorial index
     */
    OpenTutorialTask(FilterFragment fragment, int tutorialId) {
        this.fragment = fragment;
        this.tutorialId = tutorialId;
    }

    @Override
    public void run() {
        fragment.openTutorial(tutorialId);
    }
}
