/*
 * Tests how BlurPhotoMainActivity takes an image from another app, as ACTION_VIEW on a cold start
 * or as ACTION_SEND through newIntent while a session is open. Each test waits with
 * idleUntilHomeShows and then checks the canvas held by QuasatroApplication: the background's
 * width and pixels, and the foreground count. The second test also clears the in-memory canvas and
 * builds the activity again. This shows that the sent image was stored as the session, and that
 * the toolbar's buttons close the editor.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;
import com.mibenex.blurphoto.blurpics.picker.PickerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.QuasatroApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Images opened from other apps (VIEW, SEND), and leaving the editor. */
@RunWith(RobolectricTestRunner.class)
public class OpenImageTest
{
    /**
     * The width check tells the new background apart from one already on screen. Checking only the
     * fragment and validity would pass too early when a session canvas is already valid.
     */
    private static void idleUntilHomeShows(BlurPhotoMainActivity activity, float backgroundWidth)
    {
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof HomeFragment
            && QuasatroApplication.get().getCanvas().isValid()
            && QuasatroApplication.get().getCanvas().layer().image().width() == backgroundWidth);
    }

    @Test
    public void anImageViewedFromAnotherAppOpensOnAColdStart() throws IOException
    {
        // Stored in MediaStore so the VIEW intent carries a content URI. The 160x120 grey photo
        // has a 60-pixel red square over x 50..109 and y 30..89, so pixel (80, 60) is red.
        Uri photo = PickerTest.galleryPhoto("v.png", TestApp.photo(160, 120, Color.GRAY, Color.RED));
        TestApp.grantPermissions();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(photo, "image/png");

        BlurPhotoMainActivity activity = Robolectric.buildActivity(BlurPhotoMainActivity.class, view).setup().get();

        idleUntilHomeShows(activity, 160f);
        assertEquals(Color.RED, QuasatroApplication.get().getCanvas().layer().image().getBitmap().getPixel(80, 60));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_main).getVisibility());
    }

    @Test
    public void aSentImageReplacesTheSessionWhichStaysAfterLeaving() throws IOException
    {
        ActivityController<BlurPhotoMainActivity> editor = TestApp.openEditor(TestApp.canvas(
            TestApp.photo(200, 100, Color.WHITE, Color.BLACK), TestApp.photo(40, 40, Color.RED, Color.RED)));
        // The sent image is written as a PNG into the cache dir and handed over as a file URI in
        // EXTRA_STREAM.
        File file = new File(QuasatroApplication.get().getCacheDir(), "sent.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            TestApp.photo(90, 60, Color.BLUE, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        editor.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        idleUntilHomeShows(editor.get(), 90f);
        // The earlier session had one foreground, so zero layers means the sent image replaced the
        // session rather than being added to it.
        assertEquals(0, QuasatroApplication.get().getCanvas().layersCount());

        editor.get().onBackPressed();
        assertTrue(editor.get().isFinishing());

        // The next start, in a new process.
        QuasatroApplication.get().setCanvas(new Canvas());
        // The canvas was just swapped for a blank one, so a 90-wide background can only come from
        // the stored session.
        BlurPhotoMainActivity next = Robolectric.buildActivity(BlurPhotoMainActivity.class).setup().get();
        idleUntilHomeShows(next, 90f);
        assertEquals(0, QuasatroApplication.get().getCanvas().layersCount());

        Toolbar toolbar = ((HomeFragment) TestApp.topFragment(next)).topToolbar.getToolbar();
        // Every ImageButton on the top toolbar is clicked, since none is looked up by id;
        // afterwards the activity is expected to be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            if (toolbar.getChildAt(i) instanceof ImageButton)
            {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(next.isFinishing());
    }
}
