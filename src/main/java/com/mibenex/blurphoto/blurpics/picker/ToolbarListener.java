/*
 * Handles the options toolbar shown during selection. Its navigation button drops the selection,
 * and its menu shares or deletes the selected photos.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.annotation.SuppressLint;
import android.view.MenuItem;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Utils.Exporter;
import us.quasatro.quasatro.Utils.TopToolbar;

class ToolbarListener implements TopToolbar.TopToolbarListener {

    final PhotoPickerFragment fragment;

    ToolbarListener(PhotoPickerFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onNavigationClicked() {
        // Clearing changes only the photos' flags, so the notify call is what redraws the check
        // marks. Passing 0 to popper.show matches what togglePhoto passes when nothing is
        // selected.
        fragment.photoAdapter.clearSelection();
        fragment.photoAdapter.notifyDataSetChanged();
        fragment.communicator.setStatusBarColor(R.color.faded_red);
        fragment.popper.show(0, 0, null);
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        if (R.id.edit_share == item.getItemId()) {
            Exporter.shareBitmap(fragment.getActivity(), fragment.photoAdapter.getSelectedPaths());
        } else if (R.id.delete_images == item.getItemId()) {
            // Deletes the files and their list entries, then passes 0 to popper.show because
            // nothing is selected any more.
            fragment.photoAdapter.deleteSelected();
            fragment.popper.show(0, 0, null);
        }
    }

    @Override
    public void onTutorialClicked(int currentScreen) {
    }

}
