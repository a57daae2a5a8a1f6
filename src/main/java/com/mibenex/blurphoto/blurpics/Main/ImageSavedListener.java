/*
 * Implements the exporter's save callback for a home fragment, which it holds, and takes no action
 * when a save finishes.
 */
package com.mibenex.blurphoto.blurpics.Main;

import us.quasatro.quasatro.Utils.Exporter.OnImageSavedListener;

class ImageSavedListener implements OnImageSavedListener {
    final HomeFragment fragment;

    ImageSavedListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageSaved(int resultCode) {
    }
}
