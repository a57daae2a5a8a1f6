package com.mibenex.blurphoto.blurpics;

/**
 * Declares one method, refresh, that takes no arguments and returns nothing.
 */
public interface Refreshable {
    public void refresh();
}
