/*
 * Base dialog whose subclasses supply views and content through four abstract hooks. onCreate
 * calls beforeCreate, the platform's onCreate and afterCreate, then findViews, buildContent, the
 * text binding and the click wiring, in that order, so views are found before any text or handler
 * is applied to them. A tap on the title view reports choice 0 and a tap on the message view
 * reports choice 1, each after dismissing the dialog.
 */
package com.mibenex.blurphoto.blurpics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public abstract class TwoButtonDialog extends Dialog {

  protected String extraText;
  protected String subtitleText;
  protected String messageText;
  protected String titleText;
  protected ChoiceListener listener;

  protected TextView extraView;
  protected TextView subtitleView;
  protected TextView messageView;
  protected TextView titleView;

  private void bindTexts() {
    // Only subtitleView is null-checked here; a subclass that sets extra, message or title text
    // must assign that view in findViews.
    if (extraText != null) {
      extraView.setText(extraText);
    }
    if (subtitleView != null && subtitleText != null) {
      subtitleView.setText(subtitleText);
    }
    if (messageText != null) {
      messageView.setText(messageText);
    }
    if (titleText != null) {
      titleView.setText(titleText);
    }
  }

  private void initialize() {
    findViews();
    buildContent();
    bindTexts();
    bindListeners();
  }

  private void bindListeners() {
    if (titleView != null) {
      titleView.setOnClickListener(new CancelClickListener(this));
    }
    if (messageView != null) {
      messageView.setOnClickListener(new ConfirmClickListener(this));
    }
  }

  protected TwoButtonDialog(Context context) {
    super(context);
  }

  protected abstract void buildContent();

  protected abstract void findViews();

  protected abstract void beforeCreate();

  protected abstract void afterCreate();

  public void dismissIfShowing() {
    if (isShowing()) {
      dismiss();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    beforeCreate();
    super.onCreate(savedInstanceState);
    afterCreate();
    initialize();
  }
}
