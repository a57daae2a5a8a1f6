/*
 * Tests Exporter's saving into the "Blur Photo" folder on external storage, and the screen that
 * lists saved images. Saves are observed through ShadowMediaScannerConnection, which records each
 * path passed to the media scanner. onlySavedFile waits for that record and requires the folder to
 * hold exactly that one file. The key_export_image_format preference picks the file type: with 1 a
 * PNG is written, while the share path in the first test produces a JPEG.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Utils.Exporter;
import us.quasatro.quasatro.Utils.PrefWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Saving the composed image into the app folder, and the gallery of saved images. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest
{
    /**
     * The save folder, "Blur Photo" at the root of external storage.
     */
    private static File folder()
    {
        return new File(Environment.getExternalStorageDirectory(), "Blur Photo");
    }

    private static File onlySavedFile()
    {
        // The wait is on the media scanner's record, and the one path it holds must be the single
        // file in the folder.
        TestApp.idleUntil(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertEquals(files[0].getAbsolutePath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        return files[0];
    }

    private static int save(Image image)
    {
        // A one-element array lets the callback store the code. -1 means no answer yet, so any
        // other value ends the wait; the tests expect 0 for a save and 1 for a failure.
        final int[] result = {-1};
        Exporter.saveImage(image, code -> result[0] = code);
        TestApp.idleUntil(() -> result[0] != -1);
        return result[0];
    }

    @Test
    public void shareSavesTheImageClosesTheEditorAndTheGalleryListsIt()
    {
        BlurPhotoMainActivity activity = TestApp.openEditor(TestApp.canvas(
            TestApp.photo(200, 100, Color.WHITE, Color.BLACK), TestApp.photo(40, 40, Color.RED, Color.RED))).get();

        ((HomeFragment) TestApp.topFragment(activity)).topToolbar.getToolbar().getMenu()
            .performIdentifierAction(R.id.edit_share, 0);

        // Share is expected to close the editor at once, while the save finishes in the
        // background.
        assertTrue(activity.isFinishing());
        File saved = onlySavedFile();
        // The JPEG keeps the background's 200x100 size.
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // JPEG is lossy, so the colour at (20, 20) is checked by ranges rather than by exact
        // value.
        int foreground = bitmap.getPixel(20, 20);
        assertTrue(Color.red(foreground) > 200 && Color.green(foreground) < 60);

        BlurPhotoSave_Images_ShowActivity gallery = Robolectric.setupActivity(BlurPhotoSave_Images_ShowActivity.class);
        // The grid's adapter is set after the folder is read, so its presence marks the end of
        // loading; its item is the file's absolute path.
        TestApp.idleUntil(() -> gallery.gridView.getAdapter() != null);
        assertEquals(1, gallery.gridView.getAdapter().getCount());
        assertEquals(saved.getAbsolutePath(), gallery.gridView.getAdapter().getItem(0));
    }

    @Test
    public void theFormatFollowsThePreferenceAndAnUnusableFolderFails() throws Exception
    {
        // A 50x40 transparent image with a centred red square 20 pixels wide, so the corner (0, 0)
        // stays transparent only in a format with alpha.
        Image image = Image.createFromBitmap(TestApp.photo(50, 40, Color.TRANSPARENT, Color.RED));

        // With format 1 the save must succeed with code 0 and write a .png that keeps the
        // transparent corner.
        PrefWrapper.set("key_export_image_format", 1);
        assertEquals(0, save(image));
        File png = onlySavedFile();
        assertTrue(png.getName().endsWith(".png"));
        assertEquals(Color.TRANSPARENT, BitmapFactory.decodeFile(png.getPath()).getPixel(0, 0));

        // A file where the folder should be.
        png.delete();
        // Once the file and the now-empty folder are gone, a plain file takes the folder's name,
        // so nothing can be saved there and the save is expected to report 1.
        folder().delete();
        assertTrue(folder().createNewFile());
        PrefWrapper.set("key_export_image_format", 0);
        assertEquals(1, save(image));
    }
}
