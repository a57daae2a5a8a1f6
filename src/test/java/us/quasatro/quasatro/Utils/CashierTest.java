/*
 * Robolectric tests of Cashier.load, which hands its result to a callback and reads file: URIs,
 * content: URIs and plain paths. The load helper turns the callback into a return value by idling
 * the main looper until it fires. Test photos are written into the app's cache directory. The
 * content URI is served through the shadow content resolver from the same file.
 */
package us.quasatro.quasatro.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.General.QuasatroApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Cashier: photo loading by file:, content: and plain paths. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest
{
    private static File file(String name, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException
    {
        File file = new File(QuasatroApplication.get().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Quality 95 matters only for JPEG, because PNG is lossless and ignores it.
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    private static Image load(String uri, int maxSize)
    {
        // The lambda can capture only effectively final locals, hence the one-element arrays. A
        // separate done flag is needed because null is a valid result that a null image alone
        // couldn't tell apart from "not yet called".
        final Image[] image = new Image[1];
        final boolean[] done = new boolean[1];
        Cashier.load(uri, null, maxSize, loaded ->
        {
            image[0] = loaded;
            done[0] = true;
        });
        TestApp.idleUntil(() -> done[0]);
        return image[0];
    }

    @Test
    public void loadsFileContentAndPlainPaths() throws IOException
    {
        File file = file("a.png", TestApp.photo(60, 40, Color.WHITE, Color.BLUE), Bitmap.CompressFormat.PNG);
        Uri content = Uri.parse("content://com.example.photos/a");
        // The supplier opens a fresh stream on each request. Its IOException is wrapped because
        // the supplier cannot throw checked exceptions.
        shadowOf(QuasatroApplication.get().getContentResolver()).registerInputStreamSupplier(content, () ->
        {
            try
            {
                return new FileInputStream(file);
            }
            catch (IOException e)
            {
                throw new AssertionError(e);
            }
        });

        for (String uri : new String[]{Uri.fromFile(file).toString(), content.toString(), file.getPath()})
        {
            Image image = load(uri, 2048);
            assertEquals(uri, 60f, image.width(), 0f);
            assertEquals(uri, 40f, image.height(), 0f);
            assertEquals(uri, Color.BLUE, image.getBitmap().getPixel(30, 20));
            assertEquals(Bitmap.Config.ARGB_8888, image.getBitmap().getConfig());
        }
    }

    @Test
    public void scalesTheLongestSideDownToMaxSizeAndTurnsByExif() throws IOException
    {
        Image big = load(file("big.png", TestApp.photo(1000, 500, Color.WHITE, Color.BLUE),
            Bitmap.CompressFormat.PNG).getPath(), 300);
        // The longest side of 1000 is scaled to 300, and the height keeps the aspect ratio: 500 ×
        // 300 / 1000 = 150.
        assertEquals(300f, big.width(), 0f);
        assertEquals(150f, big.height(), 0f);

        File turned = file("turned.jpg", TestApp.photo(90, 60, Color.WHITE, Color.BLUE), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Image upright = load(turned.getPath(), 2048);
        // An EXIF rotate-90 tag on a 90 by 60 JPEG must give an upright image of 60 by 90.
        assertEquals(60f, upright.width(), 0f);
        assertEquals(90f, upright.height(), 0f);
    }

    @Test
    public void givesNullWhenNothingCanBeLoaded() throws IOException
    {
        File text = new File(QuasatroApplication.get().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text))
        {
            out.write("not a photo".getBytes("UTF-8"));
        }

        // Three failures must each give null: bytes that don't decode, a file: URI to a missing
        // file, and a content URI with no registered stream.
        assertNull(load(text.getPath(), 2048));
        assertNull(load("file:/nowhere/missing.jpg", 2048));
        assertNull(load("content://com.example.photos/missing", 2048));
    }
}
