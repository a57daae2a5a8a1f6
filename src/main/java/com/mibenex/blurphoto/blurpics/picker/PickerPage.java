/*
 * Fragment that shows one tab's albums in a two-column grid and opens the photo picker for a
 * tapped album. newInstance sets the source and the adapter before any view exists; onCreateView
 * attaches them to the grid and swipe-to-refresh and loads albums only if this tab was the last
 * one selected. A load disables input and starts the spinner, and AlbumsLoadCallback or the
 * adapter's per-cell onLoadFinished undoes both. refreshLayout is null before onCreateView and
 * after onDestroyView.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.BaseFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.Layers.ProgressStyle;
import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.PrefWrapper;

public class PickerPage extends BaseFragment implements AlbumsListener {
  private int tabIndex;
  private boolean exitOnPick;
  private String lastAlbumId;
  private String title;
  private AlbumsAdapter adapter;
  private RecyclerView recyclerView;
  SwipeRefreshLayout refreshLayout;
  private long lastClickTime;
  /**
   * Package-visible so that AlbumsLoadCallback can check which loader type this page uses.
   */
  AlbumLoader albumSource;

  public static PickerPage newInstance(int tabIndex, AlbumLoader albumSource, String title, boolean exitOnPick, boolean resetMode) {
    PickerPage fragment = new PickerPage();
    fragment.setAlbumSource(albumSource);
    fragment.createAdapter();
    fragment.title = title;
    fragment.setEnterFadeIn();
    fragment.setExitFadeOut();
    fragment.setExitOnPick(exitOnPick);
    fragment.setTabIndex(tabIndex);
    fragment.setResetMode(resetMode);
    return fragment;
  }

  public String getLastAlbumId() {
    return lastAlbumId;
  }

  public String getTitle() {
    return title;
  }

  /**
   * size is ignored; the try covers calls that come after onDestroyView has nulled refreshLayout.
   */
  @Override public void onLoadFinished(int size) {
    try {
      refreshLayout.setRefreshing(false);
      disableUserInteraction(false, ProgressStyle.NONE);
    } catch (Exception e) {
    }
  }

  @Override public void onAlbumSelected(Album album) {
    // A tap counts only if more than twice the app's animation time has passed since the last
    // accepted one, e.g. 300 ms animations need a gap over 600 ms; the first tap passes because
    // lastClickTime starts at 0.
    if (System.currentTimeMillis() - lastClickTime > QuasatroApplication.get().animationTime() * 2) {
      // The album id and name are stored before navigating. The photo picker itself is given only
      // exitOnPick.
      PrefWrapper.set("key_last_picker_album_id", album.getId());
      PrefWrapper.set("key_last_picker_album_name", album.getName());
      PhotoPickerFragment fragment = PhotoPickerFragment.newInstance(exitOnPick);
      fragment.setEnterRightIn();
      fragment.setExitRightOut();
      communicator.navigate(fragment, HistoryMode.ADD, null);
      // Stamped after navigating, so the next accepted tap is measured from this one.
      lastClickTime = System.currentTimeMillis();
    }
  }

  public void setAlbumSource(AlbumLoader source) {
    albumSource = source;
  }

  public void setLastAlbumId(String lastAlbumId) {
    this.lastAlbumId = lastAlbumId;
  }

  /**
   * Ignored while no adapter exists; a null list empties the grid.
   */
  public void showAlbums(ArrayList<Album> albums) {
    if (adapter != null) {
      adapter.setAlbums(albums);
      adapter.notifyDataSetChanged();
    }
  }

  public void setExitOnPick(boolean exitOnPick) {
    this.exitOnPick = exitOnPick;
  }

  public void createAdapter() {
    adapter = new AlbumsAdapter(this);
  }

  public void setTabIndex(int index) {
    tabIndex = index;
  }

  /**
   * Calls from TabSelectedListener for a page that has no view do nothing.
   */
  public void loadAlbums() {
    if (refreshLayout != null) {
      disableUserInteraction(true, ProgressStyle.NONE);
      refreshLayout.setRefreshing(true);
      albumSource.requestAlbums(communicator, new AlbumsLoadCallback(this));
    }
  }

  @Override protected int getLayout() {
    return R.layout.fragment_albums;
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebinds every cell so the adapter picks the thumbnail size for the new orientation.
    adapter.notifyDataSetChanged();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    recyclerView = view.findViewById(R.id.recycler_view_albums);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    //Link the adapter to the receiving view
    recyclerView.setAdapter(adapter);
    refreshLayout = view.findViewById(R.id.swipe_refresh);
    refreshLayout.setOnRefreshListener(new AlbumsRefreshListener(this));
    // The default 0 selects the first tab when no tab was saved; other pages wait for
    // TabSelectedListener to load them.
    if (PrefWrapper.get("key_last_picker_tab", 0) == tabIndex) {
      loadAlbums();
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    refreshLayout = null;
  }
}
