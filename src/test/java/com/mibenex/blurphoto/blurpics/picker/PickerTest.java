/*
 * Tests the picker inside BlurPhotoMainActivity. MediaPickerFragment lists albums,
 * PhotoPickerFragment lists the photos of one, and a picked photo becomes the background or a
 * foreground layer before HomeFragment returns. Photos go into the shadow MediaStore through
 * galleryPhoto and cut-outs into the app's Cutouts folder. The camera is faked by registering a
 * resolver for image captures and answering the activity result by hand. The coach-mark helpers
 * draw the window, find the mark in annotation_container and tap it with touch events sent through
 * the decor view; PrefWrapper flags record which marks have shown.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;
import com.mibenex.blurphoto.blurpics.Main.BlurPhotoSave_Images_ShowActivity;
import com.mibenex.blurphoto.blurpics.Main.HomeFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;
import com.mibenex.blurphoto.blurpics.Toolbars.BaseToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Tools.BlurFragment;
import us.quasatro.quasatro.Utils.PrefWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker: albums from MediaStore, the photos of one, then the photo on the canvas. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest
{
    /** Adds the photo to the device's MediaStore in the album DCIM/Camera, as a camera app would. */
    public static Uri galleryPhoto(String name, Bitmap bitmap) throws IOException
    {
        ContentResolver resolver = QuasatroApplication.get().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Camera");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "77");
        // Inserting gives a content URI, and the PNG bytes are then written behind it through the
        // same resolver.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Taps the first album (unless the picker opened on the last one), then its first photo. */
    static void pickFirstPhoto(BlurPhotoMainActivity activity)
    {
        // Only when the album list is on top is an album tapped; otherwise the picker already
        // shows photos.
        if (TestApp.topFragment(activity) instanceof MediaPickerFragment)
        {
            RecyclerView albums = activity.findViewById(R.id.recycler_view_albums);
            // Recycler rows exist only after layout, which the looper passes inside idleUntil
            // provide; child 0 is the first row shown.
            TestApp.idleUntil(() -> albums.getChildCount() > 0);
            albums.getChildAt(0).performClick();
            TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof PhotoPickerFragment);
        }
        // Looked up in the top fragment's view, which by now is the photo grid.
        RecyclerView photos = TestApp.topFragment(activity).getView().findViewById(R.id.recycler_view_photos);
        TestApp.idleUntil(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).performClick();
        // The return of HomeFragment marks the picked photo as placed on the canvas.
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof HomeFragment);
    }

    @Test
    public void withNoSessionThePickerOpensAndThePhotoBecomesTheBackground() throws IOException
    {
        // A 300x200 blue photo with a 100-pixel yellow square over x 100..199 and y 50..149, so
        // pixel (150, 100) is yellow.
        galleryPhoto("a.png", TestApp.photo(300, 200, Color.BLUE, Color.YELLOW));
        TestApp.grantPermissions();
        BlurPhotoMainActivity activity = Robolectric.buildActivity(BlurPhotoMainActivity.class).setup().get();

        // With no saved session the editor must open the picker by itself.
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof MediaPickerFragment);
        // No camera app answers image captures here.
        assertEquals(View.GONE, activity.findViewById(R.id.fab_camera).getVisibility());
        pickFirstPhoto(activity);

        Canvas canvas = QuasatroApplication.get().getCanvas();
        assertEquals(300f, canvas.layer().image().width(), 0f);
        assertEquals(Color.YELLOW, canvas.layer().image().getBitmap().getPixel(150, 100));
        // Zero layers: the photo became the background, not a foreground.
        assertEquals(0, canvas.layersCount());
    }

    @Test
    public void homeButtonsAddAForegroundAndChangeTheBackground() throws IOException
    {
        // This all-red 80x40 photo is the only gallery photo, so it is picked both times.
        galleryPhoto("a.png", TestApp.photo(80, 40, Color.RED, Color.RED));
        BlurPhotoMainActivity activity = TestApp.openEditor(
            TestApp.canvas(TestApp.photo(200, 100, Color.WHITE, Color.BLACK))).get();

        activity.findViewById(R.id.btn_add_foreground).performClick();
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof MediaPickerFragment);
        pickFirstPhoto(activity);

        Canvas canvas = QuasatroApplication.get().getCanvas();
        assertEquals(1, canvas.layersCount());
        assertEquals(80f, canvas.layerAtIndex(0).image().width(), 0f);
        // The 80x40 photo is scaled by 1.25 to 100x50 and centred on the 200x100 background,
        // giving 50..150 by 25..75.
        assertEquals(new RectF(50, 25, 150, 75), canvas.layerAtIndex(0).boundingRect());

        // The picker now opens on the album picked last.
        activity.findViewById(R.id.btn_change_background).performClick();
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof PhotoPickerFragment);
        pickFirstPhoto(activity);

        canvas = QuasatroApplication.get().getCanvas();
        // The background takes the 80-wide photo while the foreground is kept, so the count stays
        // 1.
        assertEquals(80f, canvas.layer().image().width(), 0f);
        assertEquals(1, canvas.layersCount());
    }

    @Test
    public void theCameraCaptureIsLoadedLikeAPickedPhotoAndACancelledOneSavesNothing() throws IOException
    {
        // A device whose camera app answers image captures.
        ResolveInfo camera = new ResolveInfo();
        // A ResolveInfo registered for ACTION_IMAGE_CAPTURE makes the package manager report an
        // app for captures, and the camera button is then expected to show.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(QuasatroApplication.get().getPackageManager())
            .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        TestApp.grantPermissions();
        BlurPhotoMainActivity activity = Robolectric.buildActivity(BlurPhotoMainActivity.class).setup().get();
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof MediaPickerFragment);

        View fab = activity.findViewById(R.id.fab_camera);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        // A second poll returning null means the click started exactly one activity.
        assertNull("one capture", shadowOf(activity).getNextStartedActivity());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI; the test writes the photo through the activity's
        // resolver, as the camera app would.
        assertEquals("content", output.getScheme());
        // The camera app writes the photo, then answers.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output))
        {
            TestApp.photo(120, 90, Color.GREEN, Color.BLACK).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // receiveResult answers the recorded capture intent, so the result reaches the request the
        // activity made.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof HomeFragment);

        // A 120-wide background shows the capture was loaded like a picked photo.
        assertEquals(120f, QuasatroApplication.get().getCanvas().layer().image().width(), 0f);

        // A second capture, for a foreground, is cancelled: My Creations lists the first alone.
        activity.findViewById(R.id.btn_add_foreground).performClick();
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof MediaPickerFragment);
        fab = activity.findViewById(R.id.fab_camera);
        fab.performClick();
        // The cancelled capture is answered with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The camera button is back for another try, and again after a denied camera permission.
        assertEquals(View.VISIBLE, fab.getVisibility());
        // With camera permission denied, a click must start the system permission request instead
        // of a capture.
        shadowOf(QuasatroApplication.get()).denyPermissions(Manifest.permission.CAMERA);
        fab.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The shadow records the request but does not answer it, so the denial is delivered here
        // by hand; afterwards nothing may be started.
        activity.onRequestPermissionsResult(72, new String[] {Manifest.permission.CAMERA},
            new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, fab.getVisibility());
        BlurPhotoSave_Images_ShowActivity gallery = Robolectric.setupActivity(BlurPhotoSave_Images_ShowActivity.class);
        GridView grid = gallery.findViewById(R.id.gridView1);
        TestApp.idleUntil(() -> null != grid.getAdapter());
        // One item means only the first capture was saved.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theFirstThousandCutOutsComeAsAListOfTheirOwn() throws IOException
    {
        // Indexes 0 to 1000 inclusive make 1001 empty files, one more than the first batch.
        File cutouts = new File(QuasatroApplication.get().getFilesDir(), "Cutouts");
        cutouts.mkdirs();
        for (int i = 0; i <= 1000; i++)
        {
            new File(cutouts, "c" + i + ".png").createNewFile();
        }
        TestApp.grantPermissions();
        BlurPhotoMainActivity activity = Robolectric.buildActivity(BlurPhotoMainActivity.class).setup().get();

        // The album of 1001 cut-outs, loaded as the photo grid loads it: 1000 first, then all.
        ArrayList<ArrayList<Photo>> lists = new ArrayList<>();
        // lists::add collects each list the callback hands over; two calls are expected, the first
        // with 1000 cut-outs and the second with all 1001.
        new AlbumListFragment().requestImages("bucket_id_cutouts", "Cutouts", activity, lists::add);
        TestApp.idleUntil(() -> lists.size() == 2);
        // The list handed over first is not grown by the reading that goes on.
        assertEquals(1000, lists.get(0).size());
        assertEquals(1001, lists.get(1).size());
    }

    /** Draws the screen as Android draws a frame, then returns the coach mark it shows, or null. */
    static ImageView shownMark(BlurPhotoMainActivity activity)
    {
        // The bitmap is thrown away; only the draw pass matters, because it lays out the mark on
        // the way.
        View screen = activity.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(
            Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ImageView mark = activity.findViewById(R.id.annotation_container);
        // A mark counts as shown only when the view exists and holds a drawable.
        return mark != null && mark.getDrawable() != null ? mark : null;
    }

    /** Waits until a coach mark shows and has faded in, laid out on the next frames. */
    static void awaitMark(BlurPhotoMainActivity activity)
    {
        TestApp.idleUntil(() -> shownMark(activity) != null);
        // The extra 1000 ms lets the fade-in finish before the mark is tapped.
        TestApp.idle(1000);
    }

    /** The middle of the view, in window coordinates. */
    static PointF centre(View view)
    {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at (10, 20) that is 100x40, the centre is (60, 40).
        return new PointF(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's tap at the middle of the view, delivered through the window as Android does. */
    static void tapOnScreen(BlurPhotoMainActivity activity, View view)
    {
        PointF at = centre(view);
        touchScreen(activity, MotionEvent.ACTION_DOWN, at.x, at.y);
        touchScreen(activity, MotionEvent.ACTION_UP, at.x, at.y);
    }

    static void touchScreen(BlurPhotoMainActivity activity, int action, float x, float y)
    {
        // Down time and event time are both the current uptime, and the 16 ms idle after each
        // event lets about one frame's posts run.
        long time = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        TestApp.idle(16);
    }

    /** Waits until a coach mark shows, taps it, and so on for the given number of marks. */
    static void tapThroughCoachMarks(BlurPhotoMainActivity activity, int marks)
    {
        // With marks at 0 the loop is skipped, and the call only checks that no mark shows after 1
        // s.
        for (int i = 0; i < marks; i++)
        {
            awaitMark(activity);
            tapOnScreen(activity, shownMark(activity));
        }
        TestApp.idle(1000);
        // After the last tap, no further mark may appear.
        assertNull(shownMark(activity));
    }

    @Test
    public void coachMarksShowOnceOnFirstUse() throws IOException
    {
        galleryPhoto("a.png", TestApp.photo(80, 40, Color.RED, Color.RED));
        // One 30x30 cut-out PNG, so a Cutouts album exists for the picker tip.
        File cutouts = new File(QuasatroApplication.get().getFilesDir(), "Cutouts");
        cutouts.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(cutouts, "c.png")))
        {
            TestApp.photo(30, 30, Color.TRANSPARENT, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BlurPhotoMainActivity activity = TestApp.openEditor(
            TestApp.canvas(TestApp.photo(200, 100, Color.WHITE, Color.BLACK))).get();
        // On a device the canvas view has its display surface.
        ((TextureView) activity.findViewById(R.id.canvas_view)).setSurfaceTexture(new SurfaceTexture(false));

        // The home screen shows two marks on first use, then records main_annotation so they do
        // not show again.
        tapThroughCoachMarks(activity, 2);
        assertTrue(PrefWrapper.get("main_annotation", false));

        activity.findViewById(R.id.btn_add_foreground).performClick();
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof MediaPickerFragment);
        // The picker shows one mark, then records picker_annotation.
        tapThroughCoachMarks(activity, 1);
        assertTrue(PrefWrapper.get("picker_annotation", false));

        pickFirstPhoto(activity);
        // The first album's first photo is expected to be the cut-out, and the layer made from it
        // reports isCutout.
        assertTrue(QuasatroApplication.get().getCanvas().layerAtIndex(0).isCutout());
        // Zero marks: with both flags set, returning home shows no tip again.
        tapThroughCoachMarks(activity, 0);
    }

    @Test
    public void withNoCutoutsAlbumThePickerTipLeavesTheEditorAnswering() throws IOException
    {
        galleryPhoto("a.png", TestApp.photo(80, 40, Color.RED, Color.RED));
        BlurPhotoMainActivity activity = TestApp.openEditor(
            TestApp.canvas(TestApp.photo(200, 100, Color.WHITE, Color.BLACK))).get();
        ((TextureView) activity.findViewById(R.id.canvas_view)).setSurfaceTexture(new SurfaceTexture(false));

        // A first-run home tip takes the touch meant for the toolbar while it shows.
        awaitMark(activity);
        BaseToolbar toolbar = activity.findViewById(R.id.quasatro_toolbar);
        // Toolbar position 2 opens BlurFragment at the end of this test; here the tip takes the
        // tap, so the home screen stays.
        tapOnScreen(activity, toolbar.findViewHolderForAdapterPosition(2).itemView);
        TestApp.idle(500);
        assertTrue(TestApp.topFragment(activity) instanceof HomeFragment);
        // The tapped-through first mark leaves one more to dismiss.
        tapThroughCoachMarks(activity, 1);

        // The expand button opens the picker menu so btn_add_foreground can be reached by touch.
        tapOnScreen(activity, activity.findViewById(R.id.image_picker_menu).findViewById(R.id.fab_expand_menu_button));
        tapOnScreen(activity, activity.findViewById(R.id.btn_add_foreground));
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof MediaPickerFragment);
        // 1000 ms gives any picker tip time to appear before none is asserted.
        TestApp.idle(1000);
        // The picker tip finds no Cutouts album to point at.
        assertNull(shownMark(activity));
        pickFirstPhoto(activity);
        TestApp.idle(1000);
        assertNull(shownMark(activity));
        // The picked photo was added as one foreground layer.
        assertEquals(1, QuasatroApplication.get().getCanvas().layersCount());

        // A drag on the canvas moves the new layer.
        PointF at = centre(activity.findViewById(R.id.canvas_overlay));
        // The drag runs from the overlay's centre in four 8-pixel moves to the right, ending 32
        // pixels along, and the layer's left edge must grow.
        float left = QuasatroApplication.get().getCanvas().layerAtIndex(0).boundingRect().left;
        touchScreen(activity, MotionEvent.ACTION_DOWN, at.x, at.y);
        for (int i = 1; i <= 4; i++)
        {
            touchScreen(activity, MotionEvent.ACTION_MOVE, at.x + 8 * i, at.y);
        }
        touchScreen(activity, MotionEvent.ACTION_UP, at.x + 32, at.y);
        assertTrue(QuasatroApplication.get().getCanvas().layerAtIndex(0).boundingRect().left > left);

        // Looked up again, since the home screen was left for the picker and shown again.
        toolbar = activity.findViewById(R.id.quasatro_toolbar);
        tapOnScreen(activity, toolbar.findViewHolderForAdapterPosition(2).itemView);
        TestApp.idle(500);
        // With no tip showing, the same tap now reaches the toolbar and opens BlurFragment.
        assertTrue(TestApp.topFragment(activity) instanceof BlurFragment);
    }
}
