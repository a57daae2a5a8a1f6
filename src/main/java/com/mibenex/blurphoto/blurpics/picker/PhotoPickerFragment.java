/*
 * Shows the photos of the last chosen album in a three-column grid and acts as the grid adapter's
 * listener. newInstance builds the adapter from the stored album id before any view exists.
 * onCreateView wires up the grid, the options toolbar and swipe refresh, then calls loadPhotos.
 * loadPhotos shows the spinner and blocks input until the load callback or the first bind clears
 * them. A tap opens a photo on the canvas unless a selection is active, in which case it toggles
 * that photo, and long presses start a selection only in the cutout bucket.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.annotation.SuppressLint;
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
import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;
import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Utils.PrefWrapper;
import us.quasatro.quasatro.Utils.TopToolbar;

public class PhotoPickerFragment extends BaseFragment implements PhotoSelectionListener {

    SwipeRefreshLayout refreshLayout;
    PhotoAdapter photoAdapter;
    private RecyclerView photoList;
    private AlbumLoader albumLoader;
    private boolean exitOnPick;
    private TopToolbar optionsToolbar;

    public static PhotoPickerFragment newInstance(boolean exitOnPick) {

        PhotoPickerFragment fragment = new PhotoPickerFragment();

        int lastTabIndex = PrefWrapper.get("key_last_picker_tab", 0);

        fragment.setAlbumLoader(new AlbumListFragment());
        // Builds the adapter now from the stored album id, or an empty id if none is stored, so
        // the adapter exists before onCreateView attaches it.
        fragment.initAdapter(PrefWrapper.get("key_last_picker_album_id", ""), false);
        fragment.setExitOnPick(exitOnPick);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_photos;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rebinding recomputes each cell's size from the current display width, for example after
        // a rotation.
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);

        BlurPhotoMainActivity.toolCounter = 1;
        topToolbar.setTitle(PrefWrapper.get("key_last_picker_album_name", ""));
        topToolbar.setTitleTextColor(R.color.white);

        optionsToolbar = root.findViewById(R.id.top_toolbar_options);
        optionsToolbar.setTitleTextColor(R.color.black);

        optionsToolbar.setListener(new ToolbarListener(this));

        photoList = root.findViewById(R.id.recycler_view_photos);
        // Three spans, vertical, not reversed. The count of three must
        // stay in step with the size / 3 in the adapter and the % 3 in GridSpacingDecoration.
        GridLayoutManager llm = new GridLayoutManager(getActivity(),
                3, GridLayoutManager.VERTICAL, false);

        if (photoList != null) {
            photoList.addItemDecoration(new GridSpacingDecoration(this, getResources()
                    .getDimensionPixelSize(
                            R.dimen.spacing)));

            photoList.setLayoutManager(llm);
            photoList.setItemAnimator(new DefaultItemAnimator());
            photoList.setAdapter(photoAdapter);

        }

        refreshLayout = root.findViewById(R.id.swipe_refresh);

        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        // Must come after the refreshLayout lookup above, because loadPhotos sets its refreshing
        // state.
        loadPhotos();

        int[] topIds = {R.id.top_toolbar, R.id.top_toolbar_options};
        int[] bottomIds = {};
        popper.initViews(topIds, bottomIds);

        return root;
    }

    /**
     * Reads the album id and name from preferences on every call, so a refresh follows whatever
     * album is stored now. The input block set here is lifted by PhotosLoadCallbackImpl or by
     * onProgressUpdated.
     */
    final void loadPhotos() {
        refreshLayout.setRefreshing(true);
        disableUserInteraction(true, ProgressStyle.NONE);
        albumLoader.requestImages(PrefWrapper.get("key_last_picker_album_id", ""),
                PrefWrapper.get("key_last_picker_album_name", ""),
                communicator, new PhotosLoadCallbackImpl(this));
    }

    private void togglePhoto(Photo photo) {
        photo.setSelected(!photo.isSelected());
        photoAdapter.notifyDataSetChanged();
        // The title is the count followed by the items_selected string, so three selected photos
        // give "3 " plus that text.
        optionsToolbar.setTitle("" + photoAdapter.countSelected() + " " + getString(R.string.items_selected));
        // Passes 1 to popper.show while any photo is selected and 0 once none is.
        popper.show(photoAdapter.countSelected() > 0 ? 1 : 0, 0, null);
    }

    @Override
    public void onPhotoClicked(Photo photo) {
        // With nothing selected, a tap opens the photo and passes whether it is a cutout. Once
        // anything is selected, taps only toggle selection.
        if (photoAdapter.countSelected() == 0)
            addImageToCanvasAndQuit(photo.getUri(), exitOnPick, photoAdapter.isCutoutBucket());
        else togglePhoto(photo);
    }

    @Override
    public void onPhotoLongClicked(Photo photo) {
        // Outside the cutout bucket a long press does nothing, so a selection cannot start there.
        if (photoAdapter.isCutoutBucket()) togglePhoto(photo);
    }

    @Override
    public void onProgressUpdated(int progress) {
        // The progress value is not read; any bind ends the loading state, and exceptions here are
        // ignored.
        try {
            refreshLayout.setRefreshing(false);
            disableUserInteraction(false, ProgressStyle.NONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onNavigationClicked() {
        super.onNavigationClicked();

        // Clearing the stored album id means a photo picker created later through newInstance
        // reads an empty album id.
        PrefWrapper.set("key_last_picker_album_id", "");

        setExitRightOut();
        int result = communicator.navigate(null, HistoryMode.POP, null);
        // If the pop returns 0, a fresh media picker is added with a fade-in, keeping the same
        // exit flag and with reset mode false.
        if (result == 0) {
            MediaPickerFragment fragment = MediaPickerFragment.newInstance(exitOnPick, false);
            fragment.setEnterFadeIn();
            communicator.navigate(fragment, HistoryMode.ADD, null);
        }
    }

    public void setAlbumLoader(AlbumLoader albumLoader) {
        this.albumLoader = albumLoader;
    }

    public void initAdapter(String bucketId, boolean selectionEnabled) {
        this.photoAdapter = new PhotoAdapter(bucketId, this, selectionEnabled);
    }

    public void setExitOnPick(boolean exit) {
        exitOnPick = exit;
    }

}
