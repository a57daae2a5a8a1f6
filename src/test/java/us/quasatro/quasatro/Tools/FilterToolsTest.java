/*
 * Drives the blur, gray, filters and adjust tools through the real editor activity under
 * Robolectric, then reads pixels of the session canvas to see what was committed. Each test builds
 * a canvas and opens it with open. It reaches a tool by clicking its home toolbar position through
 * openTool, and feeds clicks and synthetic touches through clickItem, drag and tap before
 * applying, cancelling or undoing. Every helper finds its fragment through top(), so a step that
 * changes fragments waits for the new one before the next step looks up views. The application's
 * canvas (background, layerPixel) holds committed edits, while a tool's own canvas (preview) holds
 * the live preview.
 */
package us.quasatro.quasatro.Tools;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;
import com.mibenex.blurphoto.blurpics.Main.HomeFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.PrefWrapper;
import us.quasatro.quasatro.Utils.TopToolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The filter tools opened from the home toolbar: choose an item, drag the strength,
 * apply or cancel, then read the session canvas's pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterToolsTest
{
    /**
     * Adapter positions in the home toolbar, clicked by openTool; if that toolbar is reordered,
     * each test reaches a different tool.
     */
    private static final int HOME_BLUR = 2, HOME_GRAY = 3, HOME_FILTERS = 4, HOME_ADJUST = 5;
    /**
     * An opaque colour for foreground layers; comparing layerPixel against it shows whether an
     * edit reached the layer or left it alone.
     */
    private static final int SUBJECT = 0xFF3060C0;

    /**
     * Set by open in every test; top(), the back press and the detach/attach steps all go through
     * this activity.
     */
    private ActivityController<BlurPhotoMainActivity> controller;

    @Test
    public void blurWholeBackgroundIsOneUndoStep()
    {
        open(TestApp.canvas(stripes(120, 80)));
        BlurFragment blur = openTool(HOME_BLUR, BlurFragment.class);
        clickItem(blur, 1);
        // At (60, 40) the stripes bitmap is white, so any other value in the tool's own canvas
        // means the blur preview for item 1 has drawn.
        TestApp.idleUntil(() -> preview(blur) != Color.WHITE);
        // To the left end (no blur), then a quarter back.
        drag(blur, -0.5f);
        // Seeing white again shows the strength reached zero before the quarter drag, so the final
        // strength comes only from the 0.25 drag.
        TestApp.idleUntil(() -> preview(blur) == Color.WHITE);
        drag(blur, 0.25f);
        apply(blur);

        // Blurring two-pixel black and white stripes pulls red towards the middle; a value
        // strictly between 60 and 195 rules out both an unblurred white and a black stripe.
        int blurred = background().getPixel(60, 40);
        assertTrue(Color.red(blurred) > 60 && Color.red(blurred) < 195);
        // One undo restoring white and leaving an empty history shows the drags and the apply were
        // recorded as a single step.
        undo();
        assertEquals(Color.WHITE, background().getPixel(60, 40));
        assertTrue(QuasatroApplication.get().getHistory().isEmpty());
    }

    @Test
    public void blurFallsOffWithDistanceFromTheLayer()
    {
        open(TestApp.canvas(stripes(200, 100), TestApp.photo(40, 40, SUBJECT, SUBJECT)));
        BlurFragment blur = openTool(HOME_BLUR, BlurFragment.class);
        // Item 2 is applied at the strength the tool opens with; no drag comes first.
        clickItem(blur, 2);
        apply(blur);

        // (20, 20) must keep its stripe white while the far corner (190, 90) is blurred, so the
        // strength depends on distance from the layer.
        assertEquals(Color.WHITE, background().getPixel(20, 20));
        int far = background().getPixel(190, 90);
        assertTrue(Color.red(far) > 60 && Color.red(far) < 195);
        // The layer's own pixel stays SUBJECT: only the background bitmap is filtered.
        assertEquals(SUBJECT, layerPixel(0));
    }

    @Test
    public void grayBackgroundKeepsColourNearTheLayer()
    {
        open(TestApp.canvas(TestApp.photo(200, 100, Color.RED, Color.BLUE), TestApp.photo(40, 40, SUBJECT, SUBJECT)));
        GrayFragment gray = openTool(HOME_GRAY, GrayFragment.class);
        clickItem(gray, 2);
        drag(gray, 0.5f);
        apply(gray);

        // Near the layer the background keeps its red; at the far corner red, green and blue must
        // agree within 1, so that pixel has turned gray.
        assertEquals(Color.RED, background().getPixel(20, 20));
        int far = background().getPixel(190, 90);
        assertEquals(Color.red(far), Color.green(far), 1);
        assertEquals(Color.red(far), Color.blue(far), 1);
        assertEquals(SUBJECT, layerPixel(0));
    }

    @Test
    public void originalAndCancelLeaveTheCanvasUnchanged()
    {
        open(TestApp.canvas(stripes(120, 80)));
        BlurFragment blur = openTool(HOME_BLUR, BlurFragment.class);
        clickItem(blur, 1);
        TestApp.idleUntil(() -> preview(blur) != Color.WHITE);
        // Item 0 must show the untouched white at once, with no wait.
        clickItem(blur, 0);
        assertEquals(Color.WHITE, preview(blur));
        clickItem(blur, 1);
        // Item 1 is selected again before the navigation icon leaves the tool, so leaving must
        // discard a live preview.
        clickNavigation(blur);
        TestApp.idleUntil(() -> top() instanceof HomeFragment);

        GrayFragment gray = openTool(HOME_GRAY, GrayFragment.class);
        clickItem(gray, 1);
        drag(gray, 0.5f);
        // The system back press is the second way out, tried on the gray tool after a half-width
        // drag.
        controller.get().onBackPressed();
        TestApp.idleUntil(() -> top() instanceof HomeFragment);
        // An extra second of idle time lets any late commit show in the pixels below.
        TestApp.idle(1000);

        // (60, 40) is white and (62, 40) black in the stripes; both unchanged plus an empty
        // history show neither exit committed anything.
        assertEquals(Color.WHITE, background().getPixel(60, 40));
        assertEquals(Color.BLACK, background().getPixel(62, 40));
        assertTrue(QuasatroApplication.get().getHistory().isEmpty());
    }

    @Test
    public void filterLooksApplyToBackgroundAndLayers()
    {
        open(TestApp.canvas(TestApp.photo(120, 80, Color.RED, Color.BLUE), TestApp.photo(40, 40, SUBJECT, SUBJECT)));

        // Gray family, look 1: everything gray.
        pickLook(0, FiltersGrayFragment.class, 1);
        assertGray(background().getPixel(5, 5));
        assertGray(layerPixel(0));
        // Undo brings RED back at (5, 5) before the next family is tried, so each pick starts from
        // the original colours.
        undo();
        assertEquals(Color.RED, background().getPixel(5, 5));

        // Effect family, look 7 (sepia): warm tones everywhere.
        pickLook(1, FiltersEffectFragment.class, 7);
        int bg = background().getPixel(60, 40);
        assertTrue(Color.red(bg) > Color.green(bg) && Color.green(bg) > Color.blue(bg));
        int layer = layerPixel(0);
        assertTrue(Color.red(layer) > Color.green(layer) && Color.green(layer) > Color.blue(layer));
        undo();
        assertEquals(SUBJECT, layerPixel(0));

        // Duo preset 11: a gray background under coloured layers.
        pickLook(2, FiltersDuoFragment.class, 11);
        assertGray(background().getPixel(5, 5));
        // The duo look must change the layer and leave it coloured, with red unlike blue, unlike
        // the gray background.
        assertNotEquals(SUBJECT, layerPixel(0));
        assertNotEquals(Color.red(layerPixel(0)), Color.blue(layerPixel(0)));
    }

    @Test
    public void adjustKeepsValuesPerLayer()
    {
        // Background and layer both start gray, so a higher or lower red channel afterwards shows
        // which exposure each one received.
        open(TestApp.canvas(TestApp.photo(200, 100, Color.GRAY, Color.GRAY), TestApp.photo(40, 40, Color.GRAY, Color.GRAY)));
        AdjustFragment adjust = openTool(HOME_ADJUST, AdjustFragment.class);
        clickItem(adjust, AdjustFragment.EXPOSURE);
        // The tap at (20, 20) selects the layer and the quarter drag raises its exposure; after
        // the tap at (150, 80) the slider reads 50, so the layer's change did not carry over to
        // the background.
        tap(adjust, 20, 20);
        drag(adjust, 0.25f);
        tap(adjust, 150, 80);
        assertEquals(50, slider(adjust).getSliderValue());
        drag(adjust, -0.25f);
        tap(adjust, 20, 20);
        // The layer's slider reads back 75, that is 50 plus the quarter drag, even after the
        // background was dragged the other way.
        assertEquals(75, slider(adjust).getSliderValue());
        // The view is made again (detached and attached): it starts from the stored values.
        controller.get().getFragmentManager().beginTransaction().detach(adjust).commitNow();
        controller.get().getFragmentManager().beginTransaction().attach(adjust).commitNow();
        TestApp.idle(1000);
        // The item is clicked again after reattaching; 75 shows the layer's stored value survived
        // the rebuilt view.
        clickItem(adjust, AdjustFragment.EXPOSURE);
        assertEquals(75, slider(adjust).getSliderValue());
        apply(adjust);

        // Apply keeps both values: the layer is brighter by more than 20 in red and the background
        // at (150, 80) is darker by more than 20; undo returns both to gray.
        assertTrue(Color.red(layerPixel(0)) > Color.red(Color.GRAY) + 20);
        assertTrue(Color.red(background().getPixel(150, 80)) < Color.red(Color.GRAY) - 20);
        undo();
        assertEquals(Color.GRAY, layerPixel(0));
        assertEquals(Color.GRAY, background().getPixel(150, 80));
    }

    private void open(Canvas session)
    {
        // Stores false for the first-run tutorial keys 0 to 5 before the editor opens, so those
        // preferences are already set when the activity starts.
        for (int tutorial = 0; tutorial <= 5; tutorial++)
        {
            PrefWrapper.set("key_tutorial_first_run_" + tutorial, false);
        }
        controller = TestApp.openEditor(session);
    }

    private Fragment top()
    {
        return TestApp.topFragment(controller.get());
    }

    /**
     * Clicks a position in the current top fragment's toolbar and waits for a fragment of the
     * requested type on top; the cast at the end relies on that wait.
     */
    private <T extends Fragment> T openTool(int item, Class<T> type)
    {
        clickItem(top(), item);
        TestApp.idleUntil(() -> type.isInstance(top()));
        TestApp.idle(1000);
        return type.cast(top());
    }

    private void pickLook(int family, Class<? extends CanvasFragment> type, int look)
    {
        openTool(HOME_FILTERS, FiltersFragment.class);
        CanvasFragment tool = openTool(family, type);
        clickItem(tool, look);
        // The session background pixel at (5, 5) is kept, and apply runs only once the tool's
        // working canvas differs there, so the look's preview has been drawn.
        int session = background().getPixel(5, 5);
        TestApp.idleUntil(() -> tool.quasatroCanvas.layer().image().getBitmap().getPixel(5, 5) != session);
        apply(tool);
        // The family fragment pops back to the Filters menu; leave it for home.
        if (!(top() instanceof HomeFragment))
        {
            clickNavigation((CanvasFragment) top());
            TestApp.idleUntil(() -> top() instanceof HomeFragment);
        }
        TestApp.idle(1000);
    }

    private void clickItem(Fragment fragment, int position)
    {
        RecyclerView bar = (RecyclerView) fragment.getView().findViewById(R.id.quasatro_toolbar);
        // Scrolling first makes a view holder for the position exist;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // the click would then throw.
        bar.scrollToPosition(position);
        TestApp.idle(100);
        bar.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle(300);
    }

    /** A one-finger pan over the overlay by a fraction of the display width, or a tap (0). */
    private void drag(Fragment fragment, float fraction)
    {
        View overlay = fragment.getView().findViewById(R.id.canvas_overlay);
        // The pan starts at (160, 50); for example, fraction 0.25 on a 320 px wide display moves
        // 80 px right, and a negative fraction moves left.
        touch(overlay, 160, 50, fraction * overlay.getResources().getDisplayMetrics().widthPixels);
    }

    private void tap(Fragment fragment, float x, float y)
    {
        touch(fragment.getView().findViewById(R.id.canvas_overlay), x, y, 0);
    }

    /**
     * Sends DOWN, four MOVEs 10 ms apart at quarter steps of dx, then UP at x + dx after 50 ms;
     * for dx 80 the MOVEs land at +20, +40, +60 and +80. With dx 0 the loop is skipped and the
     * gesture is a tap.
     */
    private static void touch(View overlay, float x, float y, float dx)
    {
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; dx != 0 && i <= 4; i++)
        {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        TestApp.idle(300);
    }

    private TopToolbar slider(Fragment fragment)
    {
        // The top toolbar serves as the slider readout and also holds the apply menu and the
        // navigation icon.
        return (TopToolbar) fragment.getView().findViewById(R.id.top_toolbar);
    }

    private void apply(Fragment tool)
    {
        // Runs the apply menu action directly, then waits until the tool is no longer on top.
        slider(tool).getToolbar().getMenu().performIdentifierAction(R.id.tool_apply, 0);
        TestApp.idleUntil(() -> top() != tool);
        TestApp.idle(1000);
    }

    private void clickNavigation(Fragment tool)
    {
        Toolbar toolbar = slider(tool).getToolbar();
        // Finds the navigation button as the ImageButton child whose drawable is the toolbar's
        // navigation icon, and clicks it.
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon())
            {
                child.performClick();
            }
        }
        TestApp.idle(1000);
    }

    private void undo()
    {
        // Uses the undo button of whatever fragment is on top, which is home after apply.
        top().getView().findViewById(R.id.btn_history_undo).performClick();
        TestApp.idle(300);
    }

    private static int preview(CanvasFragment tool)
    {
        // Reads the tool's own canvas, not the session one, so it sees the preview before apply.
        return tool.quasatroCanvas.layer().image().getBitmap().getPixel(60, 40);
    }

    private static Bitmap background()
    {
        return QuasatroApplication.get().getCanvas().layer().image().getBitmap();
    }

    private static int layerPixel(int idx)
    {
        // Reads (10, 10) inside the layer's own bitmap, regardless of where the layer sits on the
        // canvas.
        return QuasatroApplication.get().getCanvas().layerAtIndex(idx).image().getBitmap().getPixel(10, 10);
    }

    private static void assertGray(int pixel)
    {
        assertEquals(Color.red(pixel), Color.green(pixel), 2);
        assertEquals(Color.red(pixel), Color.blue(pixel), 2);
    }

    /** Vertical white and black stripes, two pixels each. */
    private static Bitmap stripes(int w, int h)
    {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
        {
            for (int y = 0; y < h; y++)
            {
                // (x / 2) % 2 alternates every two columns: x 0-1 white, 2-3 black, 4-5 white, so
                // (60, 40) is white and (62, 40) black.
                bitmap.setPixel(x, y, (x / 2) % 2 == 0 ? Color.WHITE : Color.BLACK);
            }
        }
        return bitmap;
    }
}
