/*
 * Handles a tap on a gallery cell by storing its position in the activity's selectedIndex and
 * opening the image screen, passing that cell's file path as the imageID extra.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class ImageItemClickListener implements OnItemClickListener {
    final LoadImagesTask task;

    ImageItemClickListener(LoadImagesTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        this.task.activity.selectedIndex = position;
        Intent intent = new Intent(this.task.activity.getApplicationContext(), BlurPhotoImage_Activity.class);
        intent.putExtra("imageID", this.task.activity.galleryAdapter.getPath(position));
        // Started for a result, so the activity is called back when the image screen closes.
        this.task.activity.startActivityForResult(intent, 101);
    }
}
