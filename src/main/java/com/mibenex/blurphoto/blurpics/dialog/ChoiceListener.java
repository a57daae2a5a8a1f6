/*
 * Receives 0 from the cancel handler or 1 from the confirm handler.
 */
package com.mibenex.blurphoto.blurpics.dialog;

public interface ChoiceListener {
  void onChoice(int choice);
}
