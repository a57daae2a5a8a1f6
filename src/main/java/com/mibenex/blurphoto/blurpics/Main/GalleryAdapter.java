/*
 * Feeds a grid with one cell per file path, loading each cell's picture from the file through
 * Glide. The adapter keeps the caller's path list rather than a copy, so getPath and removeItem
 * work on the same list the caller holds, and removeItem refreshes the grid afterwards. Cells are
 * reused: getView inflates the layout only for a new cell and keeps its views in a
 * GalleryViewHolder stored as the view's tag.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.mibenex.blurphoto.blurpics.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<String> paths = new ArrayList();
    final int thumbSize = 128;

    public GalleryAdapter(Context context, ArrayList<String> paths) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.paths = paths;
    }

    public String getPath(int position) {
        return this.paths.get(position);
    }

    public void removeItem(int position) {
        this.paths.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.paths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later cells shift down by one after
        // removeItem.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // A recycled view already carries its holder in the tag, so inflation and view lookups
        // happen only when no view is passed in.
        if (view == null) {
            GalleryViewHolder galleryViewHolder = new GalleryViewHolder(this);
            view = this.inflater.inflate(R.layout.custom_gallery_grid, null);
            galleryViewHolder.title = view.findViewById(R.id.title);
            imageView = view.findViewById(R.id.grid_item);
            galleryViewHolder.image = imageView;
            imageView.setScaleType(ScaleType.FIT_XY);
            view.setTag(galleryViewHolder);
        }
        GalleryViewHolder galleryViewHolder = (GalleryViewHolder) view.getTag();
        imageView = galleryViewHolder.image;
        BitmapFactory.decodeFile(this.paths.get(position));
        try {
            // Any exception thrown while starting the Glide load is printed, and the cell is still
            // returned.
            Glide.with(this.context).load(Uri.fromFile(new File(this.paths.get(position)))).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
