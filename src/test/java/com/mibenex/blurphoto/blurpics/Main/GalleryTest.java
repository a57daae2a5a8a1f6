/*
 * Walks one saved PNG through the gallery, the viewer and its share and delete buttons. It checks
 * the Intents passed between them, and that the file and its grid entry are gone after deletion.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved-images gallery: list, open, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    @Test
    public void savedImageIsListedOpenedSharedAndDeleted() throws Exception
    {
        // A folder under external storage that the gallery is expected to list; it is created if
        // absent.
        File folder = new File(Environment.getExternalStorageDirectory(), "Blur Photo");
        folder.mkdirs();
        File saved = new File(folder, "saved.png");
        try (FileOutputStream out = new FileOutputStream(saved))
        {
            // A 30x20 bitmap written as a real PNG, so the gallery has one decodable image.
            TestApp.photo(30, 20, Color.WHITE, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BlurPhotoSave_Images_ShowActivity gallery = Robolectric.setupActivity(BlurPhotoSave_Images_ShowActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridView1);
        // The grid may have no adapter right after setup; the count is taken once one is set.
        TestApp.idleUntil(() -> null != grid.getAdapter());
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        // The viewer is started for a result and gets the file's absolute path as imageID.
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(saved.getAbsolutePath(), open.getStringExtra("imageID"));
        // Robolectric does not launch started activities, so the viewer is built from the captured
        // Intent.
        BlurPhotoImage_Activity viewer = Robolectric.buildActivity(BlurPhotoImage_Activity.class, open).setup().get();

        viewer.findViewById(R.id.btn_share).performClick();
        // The started Intent is the chooser; the share Intent itself is its EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri whose authority is the package name plus ".provider", the
        // form Exporter.shareBitmap uses.
        assertEquals("com.mibenex.blurphoto.blurpics.provider", stream.getAuthority());

        viewer.findViewById(R.id.btn_delete).performClick();
        assertFalse(saved.exists());
        // Delete must remove the file and set RESULT_OK for the gallery.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The result is handed to the gallery by hand; its grid must then be empty.
        shadowOf(gallery).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(viewer.isFinishing());
    }
}
