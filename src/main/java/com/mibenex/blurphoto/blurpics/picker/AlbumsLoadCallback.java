/*
 * Applies a loaded album list to its picker page: shows it, stops the spinner, queues a highlight
 * step on the cutouts album name when the source is the device album loader, and re-enables input.
 */
package com.mibenex.blurphoto.blurpics.picker;

import com.mibenex.blurphoto.blurpics.Layers.ProgressStyle;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Utils.Highlight.HighlightStep;

import java.util.ArrayList;

class AlbumsLoadCallback implements AlbumsCallback {

  final PickerPage fragment;

  AlbumsLoadCallback(PickerPage fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAlbumsLoaded(ArrayList<Album> albums) {
    // An exception at any step, e.g. refreshLayout nulled by onDestroyView, is dropped, and the
    // later steps are skipped.
    try {
      fragment.showAlbums(albums);
      fragment.refreshLayout.setRefreshing(false);
      if (fragment.albumSource instanceof AlbumListFragment) {
        ArrayList<HighlightStep> steps = new ArrayList<>();
        steps.add(new HighlightStep(true, 0, R.id.recycler_view_albums, R.id.name_txt_parent, 0, -1, fragment.getString(R.string.pix_dir_name), fragment.getString(R.string.your_cut_images_are_saved_here)));
        fragment.communicator.setHighlights(steps, "picker_annotation");
      }
      fragment.disableUserInteraction(false, ProgressStyle.NONE);
    } catch (Exception e) {
    }
  }
}
