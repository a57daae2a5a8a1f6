/*
 * Forwards a SwipeRefreshLayout pull gesture to the owning PickerPage; it keeps no state beyond
 * that page.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.support.v4.widget.SwipeRefreshLayout;

class AlbumsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final PickerPage fragment;

  AlbumsRefreshListener(PickerPage fragment) {
    this.fragment = fragment;
  }

  /**
   * Swipe-to-refresh reruns the full album load for this page.
   */
  @Override
  public void onRefresh() {
    fragment.loadAlbums();
  }
}
