/*
 * Displays one saved image, read from the file path in the "imageID" extra, with back, share and
 * delete buttons. Sharing turns the file into a URI through getShareUri and hands it to a chooser;
 * when no URI can be made, it shows a toast instead. Deleting removes the file, then its media
 * store row through deleteFromMediaStore, and reports RESULT_OK before leaving. Each exit goes
 * through onBackPressed, which finishes the screen and then asks AdHelper for an interstitial.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.mibenex.blurphoto.blurpics.R;

import java.io.File;
import java.io.IOException;

public class BlurPhotoImage_Activity extends Activity implements View.OnClickListener {
    AdHelper adsManager;
    Context context;
    String appName;
    /**
     * Filesystem path read once in onCreate and reused for display, sharing and deleting; nothing
     * refreshes it afterwards.
     */
    String imagePath;
    ImageView backButton;

    // Removes the file's media store entry, retrying with the absolute path if the canonical one matched nothing.
    @SuppressLint("NewApi")
    public static void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        // The outer catch swallows every failure, including a rejected delete, so this cleanup is
        // best effort and the caller gets no signal.
        try {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }
            Uri uriExternal = MediaStore.Files.getContentUri("external");
            // Matches rows whose stored _data column equals the path; the return value counts the
            // rows removed.
            int count = contentResolver.delete(uriExternal, "_data=?", new String[]{canonicalPath});
            if (count == 0) {
                String absolutePath = file.getAbsolutePath();
                // The retry runs only when the absolute path differs, because an identical string
                // would match nothing the first query missed.
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uriExternal, "_data=?", new String[]{absolutePath});
                }
            }
        } catch (Exception e) {
        }
    }

    public Uri getShareUri(String packageName, File file) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, packageName + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (NullPointerException e) {
        }
        return uri;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adsManager != null) {
            adsManager.showInterstitial();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_gallary:
                onBackPressed();
                break;
            case R.id.btn_share:
                String shareData = getResources().getString(R.string.app_name);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareData);
                Uri uri = getShareUri(getPackageName(), new File(this.imagePath));
                if (uri != null) {
                    sendIntent.setType("image/jpg");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendIntent, "Share Image"));
                    break;
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry!You can't share it.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_delete:
                // A file that no longer exists skips the delete and drops to the RESULT_OK and
                // back at the end, so the gallery still removes its entry. A failed delete only
                // logs and keeps the screen open with no result set.
                File f = new File(this.imagePath);
                if (f.exists()) {
                    if (f.delete()) {
                        Log.e("-->", "file Deleted :" + this.imagePath);
                        deleteFromMediaStore(getContentResolver(), f);
                        // The gallery removes its selected entry when it receives this for request
                        // code 101.
                        setResult(RESULT_OK);
                        onBackPressed();
                        break;
                    } else {
                        Log.e("-->", "file not Deleted :" + this.imagePath);
                        break;
                    }
                }
                setResult(RESULT_OK);
                onBackPressed();
            // Reached by falling through from the delete case when the file was already gone; it
            // only breaks.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errowsnew_calli_dslr);
        adsManager = new AdHelper();
        adsManager.loadBannerAd(findViewById(R.id.adView));
        adsManager.loadInterstitial(getApplicationContext());
        this.context = this;
        this.imagePath = getIntent().getExtras().getString("imageID");
        // Default options decode the image at full size. If the path cannot be decoded, the bitmap
        // is null and the view stays empty.
        BitmapFactory.Options options = new BitmapFactory.Options();
        ((ImageView) findViewById(R.id.displayimage)).setImageBitmap(BitmapFactory.decodeFile(this.imagePath, options));
        this.appName = getResources().getString(R.string.app_name);
        this.backButton = findViewById(R.id.btn_back_gallary);
        this.backButton.setOnClickListener(this);
        this.shareButton = findViewById(R.id.btn_share);
        this.shareButton.setOnClickListener(this);
        this.deleteButton = findViewById(R.id.btn_delete);
        this.deleteButton.setOnClickListener(this);
    }
    ImageButton shareButton;
    ImageButton deleteButton;

}
