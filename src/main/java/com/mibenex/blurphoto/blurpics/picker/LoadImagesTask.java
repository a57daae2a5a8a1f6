/*
 * Builds the photo list for one album on a background thread. The fixed cutouts id lists the files
 * in the app's cutouts folder; any other id queries the MediaStore images in that bucket, newest
 * first, and keeps the rows that pass isImageFile. Each photo gets the same file: path for both of
 * its first two constructor arguments. onPostExecute hands the task's own list to the callback on
 * the main thread.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import us.quasatro.quasatro.General.QuasatroApplication;

class LoadImagesTask extends AsyncTask<Void, ArrayList<Photo>, Void> {
  final AlbumListFragment albumList;

  /**
   * Filled in the background and passed by reference at the end; AsyncTask runs an instance only
   * once, so the list is never refilled.
   */
  private ArrayList<Photo> images = new ArrayList<>();
  private String albumId;
  private PhotosLoadCallback callback;

  public LoadImagesTask(AlbumListFragment albumList, String albumId, PhotosLoadCallback callback) {
    this.albumList = albumList;
    this.albumId = albumId;
    this.callback = callback;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    return loadInBackground(voids);
  }

  protected Void loadInBackground(Void... voids) {
    // Any exception ends loading early, but the photos gathered so far are still delivered.
    try {
      // albumId must be non-null here; it is compared with the id that AlbumListFragment gives the
      // cutouts album.
      if (albumId.equals("bucket_id_cutouts")) {
        File[] files = albumList.listCutouts();
        if (files != null) {
          for (File file : files) {
            String path = file.getAbsolutePath();
            images.add(new Photo("file:" + path, "file:" + path, false));
            // A copy of the partial list is pushed every 1000 cutouts. The MediaStore branch only
            // delivers at the end.
            if (images.size() % 1000 == 0) {
              publishProgress(new ArrayList<>(images));
            }
          }
        }
      } else {
        ContentResolver contentResolver = QuasatroApplication.get().getContentResolver();
        String[] projection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.DATE_ADDED, };
        // The ? placeholder passes albumId as a bound argument, which filters the query to one
        // bucket.
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            selection, new String[]{albumId},
            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (imageCursor != null && imageCursor.moveToFirst()) {
          int pathCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
          do {
            String path = imageCursor.getString(pathCol);
            // This is the same file-name check as in queryAlbums, so the photo count matches the
            // album's count when MediaStore has not changed in between.
            if (albumList.isImageFile(path.substring(path.lastIndexOf('/'), path.length()))) {
              String newPath = "file:" + path;
              images.add(new Photo(newPath, newPath, false));
            }
          } while (imageCursor.moveToNext());
        }
        if (imageCursor != null) imageCursor.close();
      }
    } catch (Exception e) {
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    deliverResult(result);
  }

  protected void deliverResult(Void result) {
    super.onPostExecute(result);
    // The final call gets the list the task filled, after any partial copies.
    callback.onImagesLoaded(this.images);
  }

  @Override
  protected void onProgressUpdate(ArrayList<Photo>... values) {
    reportProgress(values);
  }

  /**
   * Passes the copy taken at the push, so later additions do not reach the list the callback holds.
   */
  protected void reportProgress(ArrayList<Photo>... values) {
    super.onProgressUpdate(values);
    callback.onImagesLoaded(values[0]);
  }
}
