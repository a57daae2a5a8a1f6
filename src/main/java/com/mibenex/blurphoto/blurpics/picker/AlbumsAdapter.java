/*
 * RecyclerView adapter that draws album cells at a size tied to the screen. Thumbnail sizes for
 * both orientations are fixed once in the constructor. Each bind picks one of them by the current
 * orientation, sets the cell's texts and minimum sizes, loads the thumbnail with Glide or draws a
 * transparent bitmap for the cutouts album, attaches the click handler, and reports position + 1
 * to the listener. setAlbums swaps in a new list and redraws every cell.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Bridge;

public class AlbumsAdapter extends RecyclerView.Adapter {
  /**
   * Receives load progress and album taps; it is package-visible because AlbumClickListener
   * reaches it through the holder.
   */
  AlbumsListener listener;
  private List<Album> albums;
  private int thumbSizePortrait;
  private int thumbSizeLandscape;

  public AlbumsAdapter(AlbumsListener listener) {
    this.listener = listener;
    Display display = ((WindowManager) QuasatroApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int orientation = QuasatroApplication.get().getResources().getConfiguration().orientation;
    // Both sizes are half of one fixed physical side, whatever the start orientation.
    // A 1080x1920 portrait screen gives 540 for portrait and 960 for landscape;
    // starting in landscape gives the same values.
    this.thumbSizePortrait = Configuration.ORIENTATION_LANDSCAPE == orientation ? size.y / 2 : size.x / 2;
    this.thumbSizeLandscape = Configuration.ORIENTATION_LANDSCAPE == orientation ? size.x / 2 : size.y / 2;
  }

  @Override public int getItemCount() {
    // Zero cells until setAlbums supplies a non-null list.
    return albums != null ? albums.size() : 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createAlbumHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindAlbum((AlbumViewHolder) holder, position);
  }

  @SuppressLint("NewApi")
  public void bindAlbum(AlbumViewHolder holder, int position) {
    if (albums != null) {
      // The size is chosen at each bind, so a rotation followed by notifyDataSetChanged redraws
      // the cells at the other size.
      int thumbSize = QuasatroApplication.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? thumbSizeLandscape : thumbSizePortrait;
      Album album = albums.get(position);
      holder.nameText.setText(album.getName());
      holder.countText.setText(Integer.toString(album.getCount()));
      holder.thumbView.setMaxHeight(thumbSize);
      holder.thumbView.setMinimumWidth(thumbSize);
      holder.thumbView.setMinimumHeight(thumbSize);
      holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.albumLayout.setMinimumWidth(thumbSize);
      holder.albumLayout.setMinimumHeight((int) (thumbSize + Bridge.dpToPixel(49.0F)));
      // An album with a thumbnail path loads it scaled to a thumbSize square, with a platform
      // delete icon if loading fails. An album with neither a path nor the cutouts name gets no
      // image and no click handler in this bind.
      if (album.getThumbPath() != null) {
        Glide.with(QuasatroApplication.get()).
                load(album.getThumbPath()).
                error(android.R.drawable.ic_delete).
                override(thumbSize, thumbSize).
                into(holder.thumbView);
        holder.bind(albums.get(position));
      } else if (album.getName().equals(QuasatroApplication.get().getString(R.string.pix_dir_name))) {
        // Transparent placeholder over a chessboard background
        holder.thumbView.setImageBitmap(Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ALPHA_8));
        holder.thumbView.setBackground(ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1));
        holder.bind(albums.get(position));
      }
      // Called for every bound cell, not once per load; PickerPage uses it to stop the spinner and
      // re-enable input.
      listener.onLoadFinished(position + 1);
    }
  }

  /**
   * The list is kept by reference, so the final delivery from LoadAlbumsTask is that task's own
   * list.
   */
  public void setAlbums(List<Album> albums) {
    this.albums = albums;
    notifyDataSetChanged();
  }

  /**
   * viewType is ignored; every cell uses the same layout.
   */
  public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
    return new AlbumViewHolder(this,
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albums_adapter, parent, false));
  }
}
