package com.mibenex.blurphoto.blurpics.picker;

import android.support.design.widget.ax;
import android.support.design.widget.bb;

import us.quasatro.quasatro.Utils.PrefWrapper;

class TabSelectedListener implements ax {

  final MediaPickerFragment fragment;

  TabSelectedListener(MediaPickerFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Remembers the chosen tab, so at view creation only that tab's page loads. Then loads this
   * tab's albums now.
   */
  @Override public void a(bb tab) {
    int index = fragment.tabs.getSelectedTabPosition();
    PrefWrapper.set("key_last_picker_tab", index);
    fragment.pagerAdapter.getPage(index).loadAlbums();
  }

  @Override public void b(bb tab) {

  }

  @Override public void c(bb tab) {

  }
}
