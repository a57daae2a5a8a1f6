/*
 * Hosts the media picker screen: a tab strip over a pager of picker pages, plus an optional camera
 * button. newInstance sets the exit flag and reset mode before the view exists, because
 * onCreateView builds the pager adapter, and that adapter reads both values. A camera tap hides
 * the button and asks for permission. A grant calls launchCamera, which points the capture at
 * exportFile, and onActivityResult later loads that file onto the canvas and shows the button
 * again. The starting tab and the camera package come from saved preferences.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mibenex.blurphoto.blurpics.BaseFragment;
import com.mibenex.blurphoto.blurpics.R;

import java.io.File;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.ImageFile;
import us.quasatro.quasatro.Utils.PrefWrapper;

public class MediaPickerFragment extends BaseFragment {

    boolean exitOnPick = false;

    TabLayout tabs;
    PickerPagerAdapter pagerAdapter;
    FloatingActionButton cameraButton;
    private ViewPager pager;

    public static MediaPickerFragment newInstance(boolean exitOnPick, boolean resetMode) {

        MediaPickerFragment fragment = new MediaPickerFragment();

        fragment.setEnterTopDown();
        fragment.setExitTopUp();

        fragment.setExitOnPick(exitOnPick);
        fragment.setResetMode(resetMode);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_picker;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        // Runs when the picker leaves. If the canvas is not valid at that point, the hosting
        // activity is finished, so closing the picker without a usable canvas ends the screen.
        if (!enter) {
            if (!QuasatroApplication.get().getCanvas().isValid()) {
                getActivity().finish();
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);


        // Restores the tab chosen last time, defaulting to the first. TabSelectedListener is
        // attached only after this select, so the restore is not reported to it.
        int lastIndex = PrefWrapper.get("key_last_picker_tab", 0);

        pagerAdapter = new PickerPagerAdapter(this);

        pager = root.findViewById(R.id.picker_pager);
        pager.setAdapter(pagerAdapter);

        /* Set up the TabLayout */
        tabs = root.findViewById(R.id.picker_tabs);
        tabs.setupWithViewPager(pager);
        tabs.getTabAt(lastIndex).select();
        tabs.setOnTabSelectedListener(new TabSelectedListener(this));

        cameraButton = root.findViewById(R.id.fab_camera);

        // With no camera package stored, the button is removed from the layout and never gets a
        // click listener.
        String cameraPackage = PrefWrapper.get("key_camera_package", "");
        if (cameraPackage.isEmpty()) {
            cameraButton.setVisibility(View.GONE);
        } else {
            cameraButton.setOnClickListener(new CameraClickListener(this));
        }

        int[] items = {R.id.top_toolbar};
        int[] nullItems = {};
        popper.initViews(items, nullItems);

        return root;
    }

    public void launchCamera() {

        try {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(QuasatroApplication.get().getPackageManager()) != null) {
                int type = PrefWrapper.get("key_export_image_format", 0);
                // The stored image format, default 0, decides what kind of export file is made.
                // The file is kept in a field because onActivityResult reads it when the camera
                // returns.
                exportFile = ImageFile.generateExportFile(type);
                if (exportFile != null) {

                    Uri photoURI = toShareUri(getActivity().getPackageName(), exportFile);

                    if (photoURI != null) {

                        cameraIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT, photoURI);

                        String packageName = PrefWrapper.get("key_camera_package", "");
                        // An empty stored package leaves the intent open to any camera app;
                        // otherwise the intent targets that one app.
                        if (!packageName.isEmpty()) {
                            cameraIntent.setPackage(packageName);
                        }

                        // 105 is the request code that onActivityResult checks to recognise this
                        // capture.
                        startActivityForResult(
                                cameraIntent, 105);

                    } else
                        Toast.makeText(getActivity(), "Sorry! You Can't Open Camera!", Toast.LENGTH_LONG).show();

                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Set by launchCamera and read after the capture returns; null means no file could be made.
     */
    private File exportFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK loads the capture. The camera button shows again whatever the result, so a
        // cancelled capture can be retaken.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 105:
                    if (exportFile != null) {
                        // Passes the file's URI string, which starts with file:, to the canvas,
                        // with false as the last flag.
                        addImageToCanvasAndQuit(exportFile.toURI().toString(), exitOnPick, false);
                    }
                    cameraButton.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (requestCode == 105) {
            cameraButton.setVisibility(View.VISIBLE);
        }

    }

    public void setExitOnPick(boolean exitOnPick) {
        this.exitOnPick = exitOnPick;
    }

    /**
     * Builds the URI handed to the camera. From Android N on, this is a FileProvider content URI
     * whose authority is provider plus ".provider", so "a.b" becomes "a.b.provider". Before N, it
     * is a plain file URI. A NullPointerException, such as from getActivity returning null, leaves
     * the result null, and launchCamera then shows its toast.
     */
    public Uri toShareUri(String provider, File picFile) {
        Uri contentUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), provider + ".provider", picFile);
            } else {
                contentUri = Uri.fromFile(picFile);
            }
        } catch (NullPointerException e) {
        }

        return contentUri;

    }


}
