/*
 * Feeds a three-column photo grid from the list given to setPhotos; until that list arrives, the
 * grid has zero items. Each bind sizes the cell from the screen width, loads the thumbnail with
 * Glide, attaches click listeners through the holder, and reports to the listener, which ends the
 * loading state. Selection lives in the Photo objects. The counting, clearing, deleting and
 * path-collecting methods walk that list, and only the cutout bucket draws selection marks.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.mibenex.blurphoto.blurpics.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.General.QuasatroApplication;

public class PhotoAdapter extends RecyclerView.Adapter {

    PhotoSelectionListener listener;
    private List<Photo> photos;
    private String bucketId;
    private boolean selectionEnabled;

    public PhotoAdapter(String bucketId, PhotoSelectionListener listener, boolean selectionEnabled) {
        this.bucketId = bucketId;
        this.listener = listener;
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoHolder) holder, position);
    }

    @SuppressLint("NewApi")
    public void bindPhoto(PhotoHolder holder, int position) {
        Display display = ((WindowManager)QuasatroApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each cell is a third of the display width, so 1080 pixels gives 360. Glide then decodes
        // at 380 by 360 and center-crops.
        int imageSize = size.x / 3;
        holder.photoView.setMinimumWidth(imageSize);
        holder.photoView.setMinimumHeight(imageSize);
        Photo photo = photos.get(position);
        Glide.with(QuasatroApplication.get())
                .load(photo.getSource())
                .override(imageSize + 20, imageSize).centerCrop()
                .into(holder.photoView);
        // Cutouts get a chessboard background behind the image. A selected cutout also shows the
        // check view and a darkening red filter. The else branch clears both because a recycled
        // holder keeps whatever the previous photo set.
        if (isCutoutBucket()) {
            holder.photoView.setBackground(ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1));
            if (photo.isSelected()) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.photoView.setColorFilter(ContextCompat.getColor(QuasatroApplication.get(), R.color.pale_red_99), PorterDuff.Mode.DARKEN);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
                holder.photoView.clearColorFilter();
            }
        }
        holder.bind(photos.get(position));
        // Reports position plus one, so binding position 0 reports 1.
        listener.onProgressUpdated(position + 1);
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photos, parent, false));
    }

    public int countSelected() {
        int count = 0;
        for (int i = 0; i < photos.size(); i++) {
            count += photos.get(i).isSelected() ? 1 : 0;
        }
        return count;
    }

    public void clearSelection() {
        for (int i = 0; i < photos.size(); i++) {
            photos.get(i).setSelected(false);
        }
    }

    public void deleteSelected() {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) {
                // The file path is the uri with its first five characters dropped, so a uri such
                // as file:/a/b.jpg gives /a/b.jpg.
                File file = new File(photos.get(i).getUri().substring(5, photos.get(i).getUri().length()));
                if (file.exists()) file.delete();
                photos.remove(i);
                // Stepping back after a removal makes the loop check the item that shifted into
                // slot i. With items 1 and 2 selected, removing item 1 moves item 2 into slot 1,
                // which is checked next.
                i--;
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<String>();
        for (int i = 0; i < photos.size(); i++) {
            if(photos.get(i).isSelected()) selectedPaths.add(photos.get(i).getUri());
        }
        return selectedPaths;
    }

    public boolean isCutoutBucket() {
        // Cutout mode depends only on the bucket id string given to the constructor.
        return bucketId.equals("bucket_id_cutouts");
    }
}
