package com.mibenex.blurphoto.blurpics.picker;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Builds the album list off the main thread. The callback receives a copy for each partial
 * result and the list itself for the final one.
 */
class LoadAlbumsTask extends AsyncTask<Void, ArrayList<Album>, Void> {
  final AlbumListFragment albumList;

  private ArrayList<Album> albums = new ArrayList<>();
  private AlbumsCallback callback;

  public LoadAlbumsTask(AlbumListFragment albumList, AlbumsCallback callback) {
    this.albumList = albumList;
    this.callback = callback;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    return loadInBackground(voids);
  }

  protected Void loadInBackground(Void... voids) {
    try {
      HashMap<String, Album> albumsByBucketId = albumList.queryAlbums();
      for (String bucketId : albumsByBucketId.keySet()) {
        albums.add(albumsByBucketId.get(bucketId));
        // Copies of the partial results are pushed at every 1000 albums, e.g. at 1000 and 2000.
        if (albums.size() % 1000 == 0) {
          publishProgress(new ArrayList<>(albums));
        }
      }
      // The sort is stable, so apart from the two app folders the albums keep the map's iteration
      // order.
      Collections.sort(albums, new AlbumOrderComparator(this));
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
    callback.onAlbumsLoaded(this.albums);
  }

  @Override
  protected void onProgressUpdate(ArrayList<Album>... values) {
    reportProgress(values);
  }

  protected void reportProgress(ArrayList<Album>... values) {
    super.onProgressUpdate(values);
    callback.onAlbumsLoaded(values[0]);
  }
}
