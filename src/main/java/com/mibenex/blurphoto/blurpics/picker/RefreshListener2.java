package com.mibenex.blurphoto.blurpics.picker;

import android.support.v4.widget.bl;

class RefreshListener2 implements bl {
  final PickerPage fragment;

  RefreshListener2(PickerPage fragment) {
    this.fragment = fragment;
  }

  /**
   * Swipe-to-refresh reruns the full album load for this page.
   */
  @Override
  public void a() {
    fragment.loadAlbums();
  }
}
