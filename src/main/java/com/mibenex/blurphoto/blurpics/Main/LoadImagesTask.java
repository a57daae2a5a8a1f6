/*
 * Loads the gallery's image paths in the background behind a progress dialog, then fills the
 * activity's grid. onPreExecute shows the dialog on the UI thread, doInBackground stores the paths
 * on the activity, and onPostExecute dismisses the dialog, builds a GalleryAdapter over those
 * paths and attaches the item click listener.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
    final BlurPhotoSave_Images_ShowActivity activity;
    ProgressDialog progressDialog;

    public LoadImagesTask(BlurPhotoSave_Images_ShowActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Worker thread: only the imagePaths field is set here; views are touched in onPostExecute.
        this.activity.imagePaths = this.activity.loadImagePaths();
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created in onPreExecute, which runs before doInBackground, so the dialog exists by the
        // time onPostExecute dismisses it.
        this.progressDialog = new ProgressDialog(this.activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        this.progressDialog.setMessage("Please Wait...");
        this.progressDialog.show();
    }

    @SuppressLint({"NewApi"})
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.progressDialog.dismiss();
        try {
            if (this.activity.imagePaths != null && this.activity.imagePaths.size() >= 0) {
                // The adapter uses the activity's list itself, so ImageItemClickListener and
                // removeItem read the same paths.
                this.activity.galleryAdapter = new GalleryAdapter(this.activity, this.activity.imagePaths);
                this.activity.gridView.setAdapter(this.activity.galleryAdapter);
                // The listener is built from this task because it reaches the activity through the
                // task.
                this.activity.gridView.setOnItemClickListener(new ImageItemClickListener(this));
            }
        } catch (Exception e) {
        }
    }
}
