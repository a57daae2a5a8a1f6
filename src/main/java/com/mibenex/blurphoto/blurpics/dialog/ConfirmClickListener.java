/*
 * Click handler that dismisses its dialog if it is showing, then sends choice 1 to the dialog's
 * listener when one is set.
 */
package com.mibenex.blurphoto.blurpics.dialog;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

  final TwoButtonDialog dialog;

  ConfirmClickListener(TwoButtonDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.dismissIfShowing();
    if (dialog.listener != null) {
      dialog.listener.onChoice(1);
    }
  }
}
