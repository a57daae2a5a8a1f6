/*
 * End-to-end cut-out tests that drive BlurPhotoMainActivity under Robolectric on synthetic
 * canvases. They tap toolbar items, send finger strokes to the canvas overlay, choose menu actions
 * and press the history buttons, then inspect the canvas held by QuasatroApplication and the files
 * in the cut-outs folder. Every helper looks up its views in whatever fragment is on top at the
 * moment of the call, so each step must follow a waitFor that has seen the expected fragment.
 * Background work is covered by idling the main looper for fixed times.
 */
package us.quasatro.quasatro.Tools;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.Layers.BlurPhotoProgressOverlay;
import com.mibenex.blurphoto.blurpics.Layers.ProgressStyle;
import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;
import com.mibenex.blurphoto.blurpics.Main.HomeFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;
import com.mibenex.blurphoto.blurpics.picker.MediaPickerFragment;
import com.mibenex.blurphoto.blurpics.picker.PhotoPickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.TopToolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cut-out jobs from the home toolbar and the picker: outline and correct a subject, refine a
 * cut-out, and use the saved cut-outs album.
 */
@RunWith(RobolectricTestRunner.class)
public class CutTest
{
    /**
     * Set by each test when it opens the editor; every helper reads it to find the top fragment.
     */
    private BlurPhotoMainActivity activity;

    @Test
    public void outlinedSubjectIsCutOutCorrectedAppliedAndSaved()
    {
        // 200 x 200 white, black subject at 50..150
        activity = TestApp.openEditor(TestApp.canvas(TestApp.photo(200, 200, Color.WHITE, Color.BLACK))).get();
        // Toolbar position 0 on a plain canvas opens the outline step.
        clickItem(R.id.quasatro_toolbar, 0);
        // Kept so its overlays can still be checked after other fragments have replaced it.
        View select = waitFor(CutSelectFragment.class).getView();
        // Next with no stroke stays on the outline step and shows the please-outline toast.
        menu(R.id.tool_next);
        assertEquals(activity.getString(R.string.please_outline_contour),
            ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        // A closed loop from 30 to 170 surrounds the black 50..150 subject.
        stroke(30, 30, 170, 30, 170, 170, 30, 170, 30, 30);
        menu(R.id.tool_next);
        waitFor(CutCorrectFragment.class);
        // The linear bar ran to 100 % and hid itself
        BlurPhotoProgressOverlay progress = (BlurPhotoProgressOverlay) select.findViewById(R.id.fragment_overlay);
        assertEquals(1, progress.getProgress());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // One made in code works the same
        progress = new BlurPhotoProgressOverlay(activity);
        // The circular style shows its own view, and clear hides the whole overlay again.
        progress.showStyle(ProgressStyle.CIRCULAR);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.load_progress_circular).getVisibility());
        progress.clear();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // Undo with no correction stroke goes back to the outline, redo forward again
        history(R.id.btn_history_undo);
        waitFor(CutSelectFragment.class);
        // The outline overlay is shown again once undo returns to the outline step.
        assertEquals(View.VISIBLE, select.findViewById(R.id.canvas_overlay).getVisibility());
        history(R.id.btn_history_redo);
        waitFor(CutCorrectFragment.class);

        // 20 px brushes: erase a notch from the left, brush part of it back (the white beyond the
        // subject stays out), fill a white tongue above it
        ((SeekBar) TestApp.topFragment(activity).getView().findViewById(R.id.quasatro_seeker)).setProgress(10);
        // Position 2 erases, position 0 brushes back and position 1 fills, in the order the
        // comment above describes.
        clickItem(R.id.quasatro_toolbar, 2);
        stroke(100, 100, 10, 100);
        clickItem(R.id.quasatro_toolbar, 0);
        stroke(70, 100, 10, 100);
        clickItem(R.id.quasatro_toolbar, 1);
        stroke(130, 60, 130, 10);
        // Position 3 switches the canvas background to the chessboard drawable, which the next
        // line checks.
        clickItem(R.id.quasatro_toolbar, 3);
        assertEquals(R.drawable.chessboard1,
            shadowOf(activity.findViewById(R.id.canvas_wrapper).getBackground()).getCreatedFromResId());

        // Apply returns home with one cut-out layer and writes one PNG; assertCut runs on both, so
        // the saved file matches the layer.
        menu(R.id.tool_apply);
        waitFor(HomeFragment.class);
        Canvas canvas = QuasatroApplication.get().getCanvas();
        assertEquals(1, canvas.layersCount());
        assertTrue(canvas.layerAtIndex(0).isCutout());
        Bitmap cut = canvas.layerAtIndex(0).image().getBitmap();
        assertCut(cut);
        File[] saved = cutoutFolder().listFiles();
        assertEquals(1, saved.length);
        assertCut(BitmapFactory.decodeFile(saved[0].getPath()));

        history(R.id.btn_history_undo);
        // One undo removes the applied cut-out layer.
        assertEquals(0, QuasatroApplication.get().getCanvas().layersCount());
    }

    @Test
    public void cutOutLayerIsRefinedFromCutAndFromRefine()
    {
        // A 60 x 60 cut-out layer: red 15..45 on clear
        Canvas session = TestApp.canvas(TestApp.photo(200, 200, Color.WHITE, Color.BLACK),
            TestApp.photo(60, 60, Color.TRANSPARENT, Color.RED));
        session.layerAtIndex(0).setIsCutout(true);
        session.setActiveIndex(0);
        activity = TestApp.openEditor(session).get();

        // With a cut-out active, position 0 goes straight to correction, skipping the outline
        // step; position 1 opens correction as well.
        clickItem(R.id.quasatro_toolbar, 0);
        waitFor(CutCorrectFragment.class);
        activity.onBackPressed();
        waitFor(HomeFragment.class);
        clickItem(R.id.quasatro_toolbar, 1);
        waitFor(CutCorrectFragment.class);
        ((SeekBar) TestApp.topFragment(activity).getView().findViewById(R.id.quasatro_seeker)).setProgress(0);
        clickItem(R.id.quasatro_toolbar, 2);
        // The erase stroke across y = 30 clears (30, 30), while (30, 20) off the stroke stays red
        // and (5, 5) was already clear.
        stroke(5, 30, 55, 30);
        menu(R.id.tool_apply);
        waitFor(HomeFragment.class);

        Bitmap refined = QuasatroApplication.get().getCanvas().layerAtIndex(0).image().getBitmap();
        assertEquals(0, Color.alpha(refined.getPixel(30, 30)));
        assertEquals(Color.RED, refined.getPixel(30, 20));
        assertEquals(0, Color.alpha(refined.getPixel(5, 5)));
        // Refining also saves exactly one file to the cut-outs folder.
        assertEquals(1, cutoutFolder().listFiles().length);

        history(R.id.btn_history_undo);
        assertEquals(Color.RED, QuasatroApplication.get().getCanvas().layerAtIndex(0).image().getBitmap().getPixel(30, 30));
    }

    @Test
    public void savedCutOutIsPickedFromTheCutOutsAlbumAsALayer() throws Exception
    {
        // Written before the editor opens, so the picker lists the file.
        saveCutouts(1);
        activity = TestApp.openEditor(TestApp.canvas(TestApp.photo(200, 200, Color.WHITE, Color.BLACK))).get();
        openCutoutsAlbum();
        clickItem(R.id.recycler_view_photos, 0);
        waitFor(HomeFragment.class);

        Canvas canvas = QuasatroApplication.get().getCanvas();
        assertEquals(1, canvas.layersCount());
        assertTrue(canvas.layerAtIndex(0).isCutout());
        // The picked file becomes a cut-out layer: (20, 20) falls in the red 10..30 square, and
        // (2, 2) is clear.
        assertEquals(Color.RED, canvas.layerAtIndex(0).image().getBitmap().getPixel(20, 20));
        assertEquals(0, Color.alpha(canvas.layerAtIndex(0).image().getBitmap().getPixel(2, 2)));
    }

    @Test
    public void cutOutsSelectedByLongPressAreSharedAndDeleted() throws Exception
    {
        // Three files: two get selected, and one is left after deleting.
        saveCutouts(3);
        activity = TestApp.openEditor(TestApp.canvas(TestApp.photo(200, 200, Color.WHITE, Color.BLACK))).get();
        RecyclerView photos = openCutoutsAlbum();
        for (int i = 0; i < 2; i++)
        {
            // A finger held past the long-press timeout, then lifted.
            View photo = photos.findViewHolderForAdapterPosition(i).itemView;
            // The up event reuses the down time t, so both belong to one gesture.
            long t = SystemClock.uptimeMillis();
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            TestApp.idle(ViewConfiguration.getLongPressTimeout() + 200);
            photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            TestApp.idle(100);
        }
        TopToolbar options = (TopToolbar) TestApp.topFragment(activity).getView().findViewById(R.id.top_toolbar_options);
        // The title counts the long-pressed items.
        assertEquals("2 " + activity.getString(R.string.items_selected), options.getToolbar().getTitle().toString());

        options.getToolbar().getMenu().performIdentifierAction(R.id.edit_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Share opens a chooser wrapping a multi-send intent that carries one stream per selected
        // file.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        options.getToolbar().getMenu().performIdentifierAction(R.id.delete_images, 0);
        // Delete removes the two selected files from disk and from the grid.
        assertEquals(1, cutoutFolder().listFiles().length);
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    /** Subject x 50..150, y 0..150 (with the tongue); in image pixels left 50, top 0. */
    private static void assertCut(Bitmap cut)
    {
        // Cut coordinates are image coordinates minus 50 in x: width 100 spans 50..150, and height
        // 150 starts at y = 0, where the tongue reaches.
        assertEquals(100, cut.getWidth());
        assertEquals(150, cut.getHeight());
        // (10, 10) is image (60, 10), outside the tongue at x = 130, so it is clear; (80, 20) is
        // image (130, 20), inside the white tongue.
        assertEquals(0, Color.alpha(cut.getPixel(10, 10)));
        assertEquals(Color.WHITE, cut.getPixel(80, 20));
        // (10, 100) is image (60, 100), erased and then brushed back up to x = 70, so black; (40,
        // 100) is image (90, 100), erased only, so clear; (50, 140) is untouched subject.
        assertEquals(Color.BLACK, cut.getPixel(10, 100));
        assertEquals(0, Color.alpha(cut.getPixel(40, 100)));
        assertEquals(Color.BLACK, cut.getPixel(50, 140));
    }

    private static File cutoutFolder()
    {
        // The cut-outs folder is named by the same string resource the album shows as its name.
        return new File(QuasatroApplication.get().getFilesDir(), QuasatroApplication.get().getString(R.string.pix_dir_name));
    }

    /** count 40 x 40 PNGs (red 10..30 on clear) in the cut-outs folder. */
    private static void saveCutouts(int count) throws Exception
    {
        cutoutFolder().mkdirs();
        for (int i = 0; i < count; i++)
        {
            // try-with-resources closes each file before the picker reads the folder.
            try (FileOutputStream out = new FileOutputStream(new File(cutoutFolder(), "cut_" + i + ".png")))
            {
                TestApp.photo(40, 40, Color.TRANSPARENT, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Home, add-layer button, the cut-outs album: its photo grid. */
    private RecyclerView openCutoutsAlbum()
    {
        TestApp.topFragment(activity).getView().findViewById(R.id.btn_add_foreground).performClick();
        waitFor(MediaPickerFragment.class);
        RecyclerView albums = (RecyclerView) activity.findViewById(R.id.recycler_view_albums);
        // Waits until albums are listed, then idles 500 ms more so the rows are laid out before
        // the first holder is read.
        TestApp.idleUntil(() -> albums.getAdapter().getItemCount() > 0);
        TestApp.idle(500);
        View album = albums.findViewHolderForAdapterPosition(0).itemView;
        // The first album must be the cut-outs folder, checked by name.
        assertEquals(activity.getString(R.string.pix_dir_name),
            ((TextView) album.findViewById(R.id.name_txt_parent)).getText().toString());
        album.performClick();
        waitFor(PhotoPickerFragment.class);
        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.recycler_view_photos);
        TestApp.idleUntil(() -> photos.getAdapter().getItemCount() > 0);
        TestApp.idle(500);
        return photos;
    }

    private <T extends Fragment> T waitFor(Class<T> type)
    {
        // Idles until the fragment is on top, then 1000 ms more for its setup, then returns it
        // cast.
        TestApp.idleUntil(() -> type.isInstance(TestApp.topFragment(activity)));
        TestApp.idle(1000);
        return type.cast(TestApp.topFragment(activity));
    }

    private void clickItem(int toolbarId, int position)
    {
        RecyclerView toolbar = (RecyclerView) TestApp.topFragment(activity).getView().findViewById(toolbarId);
        // Relies on the holder being laid out; otherwise findViewHolderForAdapterPosition gives
        // null and the click throws.
        toolbar.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle(1000);
    }

    private void history(int button)
    {
        TestApp.topFragment(activity).getView().findViewById(button).performClick();
        TestApp.idle(100);
    }

    private void menu(int id)
    {
        TopToolbar top = (TopToolbar) TestApp.topFragment(activity).getView().findViewById(R.id.top_toolbar);
        // Runs the menu item's action as if the user had chosen it.
        top.getToolbar().getMenu().performIdentifierAction(id, 0);
        TestApp.idle(100);
    }

    /** One finger through the given x, y pairs (overlay pixels). */
    private void stroke(float... xy)
    {
        View overlay = TestApp.topFragment(activity).getView().findViewById(R.id.canvas_overlay);
        // The down time t is shared by all events of the stroke.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2)
        {
            float x0 = xy[i - 2];
            float y0 = xy[i - 1];
            for (int s = 1; s <= 10; s++)
            {
                // Move times t + i * 10 + s rise through each segment and never repeat; the last
                // is t + 10 * length - 10, and the up at t + 10 * length + 20 comes after it.
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + s, MotionEvent.ACTION_MOVE,
                    x0 + (xy[i] - x0) * s / 10, y0 + (xy[i + 1] - y0) * s / 10, 0));
            }
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10 + 20, MotionEvent.ACTION_UP,
            xy[xy.length - 2], xy[xy.length - 1], 0));
        TestApp.idle(100);
    }
}
