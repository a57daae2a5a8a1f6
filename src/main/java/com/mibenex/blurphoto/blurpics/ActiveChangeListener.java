/*
 * Callback that receives the newly active layer index and the previous one.
 */
package com.mibenex.blurphoto.blurpics;

public interface ActiveChangeListener {
    void onActiveChanged(int newLayer, int previousLayer);
}
