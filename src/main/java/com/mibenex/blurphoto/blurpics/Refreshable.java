package com.mibenex.blurphoto.blurpics;

/**
 * Declares one method, getToolIndex, that takes no arguments and returns nothing.
 */
public interface Refreshable {
    public void getToolIndex();
}
