/*
 * Click handler that dismisses its dialog if it is showing, then sends choice 0 to the dialog's
 * listener when one is set.
 */
package com.mibenex.blurphoto.blurpics.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

  final TwoButtonDialog dialog;

  CancelClickListener(TwoButtonDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.dismissIfShowing();
    if (dialog.listener != null) {
      dialog.listener.onChoice(0);
    }
  }
}
