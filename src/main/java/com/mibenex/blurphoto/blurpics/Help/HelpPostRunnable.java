/*
 * Holds the fragment; updateSliderLabel posts it after 500 ms, and setProgressValue cancels
 * pending posts.
 */
package com.mibenex.blurphoto.blurpics.Help;

final class HelpPostRunnable implements Runnable {
    final HelpFragment fragment;

    HelpPostRunnable(HelpFragment helpFragment) {
        this.fragment = helpFragment;
    }

    public void run() {
    }
}
