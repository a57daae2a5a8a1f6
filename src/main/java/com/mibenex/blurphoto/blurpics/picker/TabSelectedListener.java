/*
 * Saves the newly selected tab index in preferences, where PickerPage reads it when creating its
 * view, then asks that tab's page to load its albums. Unselect and reselect events do nothing.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.support.design.widget.TabLayout;

import us.quasatro.quasatro.Utils.PrefWrapper;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {

  final MediaPickerFragment fragment;

  TabSelectedListener(MediaPickerFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onTabSelected(TabLayout.Tab tab) {
    int index = fragment.tabs.getSelectedTabPosition();
    PrefWrapper.set("key_last_picker_tab", index);
    fragment.pagerAdapter.getPage(index).loadAlbums();
  }

  @Override public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override public void onTabReselected(TabLayout.Tab tab) {

  }
}
