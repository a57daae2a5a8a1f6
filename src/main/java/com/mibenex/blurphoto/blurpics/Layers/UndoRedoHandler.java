/*
 * History contract; a canvas owner that implements it gets the overlay's undo and redo buttons.
 */
package com.mibenex.blurphoto.blurpics.Layers;

public interface UndoRedoHandler {
    void onUndo();

    void onRedo();

    boolean canUndo();

    boolean canRedo();
}
