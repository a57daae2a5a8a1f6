/*
 * Finds the picker's albums: MediaStore images grouped by bucket, plus one album for the app's
 * cutouts folder. Requests go to communicator.pickPhoto with the storage source, and the result
 * callbacks start LoadAlbumsTask or LoadImagesTask, which call queryAlbums, listCutouts and
 * isImageFile on a background thread. appName and pixDirName are read from string resources when
 * the object is built.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mibenex.blurphoto.blurpics.FragmentCommunicator;
import com.mibenex.blurphoto.blurpics.PhotoSource;
import com.mibenex.blurphoto.blurpics.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import us.quasatro.quasatro.General.QuasatroApplication;

public class AlbumListFragment implements AlbumLoader {

  String appName = QuasatroApplication.get().getString(R.string.app_name);
  String pixDirName = QuasatroApplication.get().getString(R.string.pix_dir_name);

  /**
   * Rows come newest first, so the first row seen for a bucket gives the album its thumbnail and a
   * count of 1, and each later image row in that bucket adds 1. A null or empty cursor leaves only
   * the cutouts album in the map.
   */
  final HashMap<String, Album> queryAlbums() {
    HashMap<String, Album> imageAlbums = new HashMap<String, Album>();
    ContentResolver contentResolver = QuasatroApplication.get().getContentResolver();
    String[] projection = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_ADDED,

    };
    Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection, null, null,
        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
    if (imageCursor != null && imageCursor.moveToFirst()) {
      int pathCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
      int bucketIdCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
      int bucketNameCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
      do {
        String path = imageCursor.getString(pathCol);
        String bucketId = imageCursor.getString(bucketIdCol);
        String bucketName = imageCursor.getString(bucketNameCol);
        // Only the part from the last slash on is tested, so a folder named "x.jpg" does not make
        // a non-image file count.
        if (isImageFile(path.substring(path.lastIndexOf('/'), path.length()))) {
          String albumPath = "file:" + path;
          Album album = imageAlbums.get(bucketId);
          if (album == null) {
            album = new Album(bucketId, albumPath, bucketName, 1);
            imageAlbums.put(bucketId, album);
          } else {
            album.setCount(album.getCount() + 1);
          }
        }
      } while (imageCursor.moveToNext());
    }
    if (imageCursor != null) imageCursor.close();
    File[] cutouts = listCutouts();
    // The fixed id is the one LoadImagesTask checks for, and the null thumbnail path makes the
    // adapter draw its placeholder instead.
    if (cutouts != null) imageAlbums.put("bucket_id_cutouts", new Album("bucket_id_cutouts", null, pixDirName, cutouts.length));
    return imageAlbums;
  }

  /**
   * This is a substring test on the lowercased text, e.g. "/A.JPG" and "/b.png.txt" both return
   * true.
   */
  final boolean isImageFile(String path) {
    boolean result = false;
    String lowerCasePath = path.toLowerCase();
    if (lowerCasePath.contains(".jpg") || lowerCasePath.contains(".jpeg")
        || lowerCasePath.contains(".png") || lowerCasePath.contains(".bmp")) {
      result = true;
    }
    return result;
  }

  /**
   * Returns files newest first, or null when the folder is missing, can't be listed or is empty;
   * callers test for null, not for length.
   */
  final File[] listCutouts() {
    File dir = new File(QuasatroApplication.get().getFilesDir(), pixDirName);
    if (dir.exists()) {
      File[] files = dir.listFiles();
      if (files != null && files.length > 0) {
        Arrays.sort(files, new FileDateComparator(this));
        return files;
      }
    }
    return null;
  }

  /**
   * Loading starts only when pickPhoto reports success to the callback; on failure the callback
   * gets null.
   */
  @Override public void requestAlbums(FragmentCommunicator communicator, AlbumsCallback callback) {
    communicator.pickPhoto(PhotoSource.STORAGE,
        new StoragePermissionForAlbumsCallback(this, callback));
  }

  @Override public void requestImages(final String albumId, final String albumName,
      final FragmentCommunicator communicator, final PhotosLoadCallback callback) {
    communicator.pickPhoto(PhotoSource.STORAGE,
        new StoragePermissionForImagesCallback(this, albumId, callback));
  }
}
