/*
 * Shows the files in a folder named after the app on external storage as a grid. onCreate
 * configures the shared Universal Image Loader instance and its display options, sets up the back
 * button and banner, then starts LoadImagesTask, on the thread pool where available. When the
 * image screen returns request code 101 with RESULT_OK after a delete, the grid entry at
 * selectedIndex is removed from the adapter.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.mibenex.blurphoto.blurpics.R;

import java.io.File;
import java.util.ArrayList;

public class BlurPhotoSave_Images_ShowActivity extends Activity {
    GalleryAdapter galleryAdapter;
    ImageView backButton;
    DisplayImageOptions displayOptions;
    ArrayList<String> imagePaths;
    File[] imageFiles;
    GridView gridView;
    /**
     * -1 means no entry is chosen; onCreate resets it, and onActivityResult removes nothing while
     * it holds -1.
     */
    int selectedIndex = -1;

    public static void initImageLoader(Context context) {
        // Sets thread priority 3, one cached size per image in memory, MD5-hashed disk cache file
        // names and LIFO ordering, so the most recently requested image is decoded first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(configuration);
    }

    public ArrayList<String> loadImagePaths() {
        ArrayList<String> imagePath = new ArrayList();
        try {


            // The folder is named by the app_name string and is created when missing; if mkdirs
            // fails, isDirectory stays false and the list comes back empty.
            File myDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            if (myDir.isDirectory()) {
                // Every entry in the folder is listed, not only images, in whatever order
                // File.listFiles gives. If listing fails it returns null, the loop throws, and the
                // catch returns an empty list.
                this.imageFiles = myDir.listFiles();
                for (int i = 0; i < this.imageFiles.length; i++) {
                    imagePath.add(this.imageFiles[i].getAbsolutePath());
                }
            }
            return imagePath;
        } catch (Exception e) {
            imagePath.clear();
            return imagePath;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 plus RESULT_OK comes from the image screen after a delete. Only then is the
        // selected grid entry dropped.
        if (requestCode == 101 && resultCode == RESULT_OK && this.selectedIndex != -1 && this.galleryAdapter != null) {
            this.galleryAdapter.removeItem(this.selectedIndex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.selectedIndex = -1;
        initImageLoader(getApplicationContext());
        // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
        // instead of the four that ARGB_8888 uses.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(0).showImageForEmptyUri(-16711936).showImageOnFail(-16777216).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        setContentView(R.layout.errowsactivity_save__images__show);
        this.backButton = findViewById(R.id.btn_back_image);
        this.backButton.setOnClickListener(new ShowActivityBackClickListener(this));
        new AdHelper().loadBannerAd(findViewById(R.id.adView));
        this.gridView = findViewById(R.id.gridView1);
        // executeOnExecutor with THREAD_POOL_EXECUTOR is available from API 11; older versions
        // fall back to execute.
        if (Build.VERSION.SDK_INT >= 11) {
            new LoadImagesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadImagesTask(this).execute();
        }
    }
}
