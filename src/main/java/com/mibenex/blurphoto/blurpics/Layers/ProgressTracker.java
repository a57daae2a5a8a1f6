/*
 * Supplies progress as an int and receives a call when tracking finishes.
 */
package com.mibenex.blurphoto.blurpics.Layers;

public interface ProgressTracker {
     int getProgress();
     void onProgressTrackFinished();
}
