/*
 * Drives the editor and the help activity under Robolectric to check that each tool's tutorial
 * opens on the right page and that its demo animates. Tests open a tool from the home toolbar with
 * openTool and start help through the tool's button or its first-run check. The captured Intent
 * goes to showAndPlay, which builds the help activity, checks its single page, feeds it a window
 * frame and waits until demo reports a changed image. The Choreographer is paused while a help
 * activity lives, so the looping demo moves only when the tests idle the clock; each path unpauses
 * it after destroying the activity.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;
import com.mibenex.blurphoto.blurpics.Main.HomeFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;
import com.mibenex.blurphoto.blurpics.TouchState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Tools.AdjustFragment;
import us.quasatro.quasatro.Tools.BlurFragment;
import us.quasatro.quasatro.Tools.CutCorrectFragment;
import us.quasatro.quasatro.Tools.CutSelectFragment;
import us.quasatro.quasatro.Tools.GrayFragment;
import us.quasatro.quasatro.Tools.ShadowFragment;
import us.quasatro.quasatro.Utils.PrefWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help screens: a tool's tutorial button and its first opening start BlurPhotoHelpTools
 * on the tool's page, whose demo plays. Under Robolectric the TextureView gets no surface (and a
 * SurfaceTexture handed to its listener leaves the Window invalid), so the test tells the page its
 * frame as the window would and reads the demo canvas (and the cut pages' brush mask) back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpScreensTest
{
    // Home toolbar positions
    private static final int CUT = 0, REFINE = 1, BLUR = 2, GRAY = 3, ADJUST = 5, SHADOW = 11;

    /**
     * The editor activity the current test opened; openTool and openFromButton act on it.
     */
    private BlurPhotoMainActivity activity;

    @Test
    public void tutorialButtonOfEachToolShowsItsPageAndPlaysItsDemo()
    {
        // Marks tutorials 0 to 5 as already seen. Opening a tool then does not start its tutorial
        // on its own, so the Intent read after the button click comes from the button.
        for (int tutorial = 0; tutorial <= 5; tutorial++)
        {
            PrefWrapper.set("key_tutorial_first_run_" + tutorial, false);
        }
        // A 200x160 background and a 60x60 foreground; the foreground is made a cutout and the
        // active layer before the editor opens on this session.
        Canvas session = TestApp.canvas(TestApp.photo(200, 160, Color.WHITE, Color.BLUE),
            TestApp.photo(60, 60, Color.TRANSPARENT, Color.RED));
        session.layerAtIndex(0).setIsCutout(true);
        session.setActiveIndex(0);
        activity = TestApp.openEditor(session).get();

        openFromButton(REFINE, CutCorrectFragment.class, R.integer.tutorial_cut_correct, CutHelpFragment.class);
        openFromButton(BLUR, BlurFragment.class, R.integer.tutorial_blur, BlurHelpFragment.class);
        openFromButton(GRAY, GrayFragment.class, R.integer.tutorial_gray, GrayHelpFragment.class);
        openFromButton(ADJUST, AdjustFragment.class, R.integer.tutorial_adjust, AdjustTutorialFragment.class);
        openFromButton(SHADOW, ShadowFragment.class, R.integer.tutorial_shadow, ShadowHelpFragment.class);
    }

    @Test
    public void firstOpeningOfAToolOpensItsTutorialOnce()
    {
        activity = TestApp.openEditor(TestApp.canvas(TestApp.photo(200, 160, Color.WHITE, Color.BLUE))).get();

        // Preferences keep their defaults here, so this first opening of the cut tool counts as
        // its first run.
        openTool(CUT, CutSelectFragment.class);
        // Gives the tool time to start its tutorial before the queue of started activities is
        // read.
        TestApp.idle(1000);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertNotNull("first opening starts the tutorial", help);
        // The first-run flag of tutorial 0 must now be stored as false; true is the default
        // passed, so a missing key fails here.
        assertFalse(PrefWrapper.get("key_tutorial_first_run_0", true));
        showAndPlay(help, R.integer.tutorial_cut_select, CutSelectHelpFragment.class);

        // Back returns to home; the second opening must then find the flag cleared.
        activity.onBackPressed();
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof HomeFragment);
        openTool(CUT, CutSelectFragment.class);
        // A longer wait than for the first opening, so a late start would still be caught.
        TestApp.idle(2000);
        assertNull("no tutorial on the second opening", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shadowDemoTouchesTheScreenAndItsHandlesFollowTheShadow()
    {
        // Paused for the same reason as in showAndPlay: the looping demo may only move when the
        // test idles the clock.
        ShadowChoreographer.setPaused(true);
        // Starts help directly, without going through a tool, on the shadow tutorial id read from
        // resources.
        Intent help = new Intent(RuntimeEnvironment.getApplication(), BlurPhotoHelpTools.class)
            .putExtra("active_help", RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.tutorial_shadow));
        ActivityController<BlurPhotoHelpTools> controller = Robolectric.buildActivity(BlurPhotoHelpTools.class, help).setup();
        BlurPhotoHelpTools tools = controller.get();
        TestApp.idle(100);
        ShadowHelpFragment page = (ShadowHelpFragment) tools.pagerAdapter.getItem(tools.viewPager.getCurrentItem());
        View view = page.canvasView;
        // The frame given is the whole canvas view; the demo script is then awaited.
        page.onWindowUpdated(new RectF(0, 0, view.getWidth(), view.getHeight()));
        TestApp.idleUntil(() -> !page.helpSteps.isEmpty());
        for (TouchState step : page.helpSteps)
        {
            // Each scripted touch's screen y, point.y offset by startY, must lie between 0 and
            // screenHeight inclusive.
            assertTrue("demo touch on the screen", step.point.y + step.startY >= 0 && step.point.y + step.startY <= page.screenHeight);
        }

        // Once the shadow has been dragged, the page's surface changes size: the handles move with the shadow.
        TestApp.idleUntil(() -> page.quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_OPACITY);
        // Half the width and height, so the page's surface size changes after the drag.
        page.onWindowUpdated(new RectF(0, 0, view.getWidth() / 2f, view.getHeight() / 2f));
        // The shadow layer is drawn into a full-size ARGB bitmap so pixels beside the shadow
        // quad's edges can be sampled.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        page.shadowLayer.draw(new android.graphics.Canvas(shot));
        Quad q = page.canvas.layerAtIndex(0).shadowQuad();
        // Samples 6 px right of and below the midpoint of the bottom edge (ll to lr), then of the
        // top edge; both must be white. The cast applies before the halving, e.g. ll.x 10.4 and
        // lr.x 50.8 give (int) 61.2 = 61, then 30, then 36.
        assertEquals(Color.WHITE, shot.getPixel((int) (q.ll().x + q.lr().x) / 2 + 6, (int) (q.ll().y + q.lr().y) / 2 + 6));
        assertEquals(Color.WHITE, shot.getPixel((int) (q.tl().x + q.tr().x) / 2 + 6, (int) (q.tl().y + q.tr().y) / 2 + 6));

        // A script of one step has no next step to play towards: it stops, with no endless restart.
        page.resetSteps();
        page.helpSteps.add(new TouchState(MotionEvent.ACTION_DOWN, null, 10, 10, 100, new PointF(0, 0), false));
        page.playHelpStep(false);
        // stepIndex staying 0 shows that playHelpStep did not move on to a following step.
        assertEquals(0, page.stepIndex);
        // The activity is torn down before the clock is unpaused, as in showAndPlay.
        controller.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Opens tool from the home toolbar and taps its tutorial button, then checks the help Intent
     * and its demo. It then goes back home and lets the transition settle so the next tool can be
     * opened from a clean home screen.
     */
    private void openFromButton(int item, Class<? extends Fragment> tool, int tutorialId,
                                Class<? extends HelpFragment> page)
    {
        Fragment fragment = openTool(item, tool);
        fragment.getView().findViewById(R.id.btn_tutorial).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertNotNull(tool.getSimpleName() + " tutorial button starts the help", help);
        showAndPlay(help, tutorialId, page);

        activity.onBackPressed();
        TestApp.idleUntil(() -> TestApp.topFragment(activity) instanceof HomeFragment);
        TestApp.idle(500);
    }

    /**
     * Returns the fragment on top once it has the requested type.
     */
    private Fragment openTool(int item, Class<? extends Fragment> type)
    {
        RecyclerView bar = (RecyclerView) TestApp.topFragment(activity).getView().findViewById(R.id.quasatro_toolbar);
        // Scrolling first makes the RecyclerView bind the cell, since
        // findViewHolderForAdapterPosition gives null for positions that are not laid out.
        bar.scrollToPosition(item);
        TestApp.idle(100);
        bar.findViewHolderForAdapterPosition(item).itemView.performClick();
        // Waits for the fragment type, then 500 ms more for its views to settle.
        TestApp.idleUntil(() -> type.isInstance(TestApp.topFragment(activity)));
        TestApp.idle(500);
        return TestApp.topFragment(activity);
    }

    /**
     * Starts the help screen as Android would, checks the single page and its hidden indicator,
     * gives the page's window its frame, waits for the demo canvas to change, then closes.
     */
    private static void showAndPlay(Intent help, int tutorialId, Class<? extends HelpFragment> pageType)
    {
        // The Intent must target the help activity and carry the tutorial id as active_help; -1 as
        // the default makes a missing extra fail.
        assertEquals(BlurPhotoHelpTools.class.getName(), help.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getInteger(tutorialId),
            help.getIntExtra("active_help", -1));

        // The demo loops for ever: frames must wait for the clock, not push it on themselves
        ShadowChoreographer.setPaused(true);
        ActivityController<BlurPhotoHelpTools> controller =
            Robolectric.buildActivity(BlurPhotoHelpTools.class, help).setup();
        BlurPhotoHelpTools tools = controller.get();
        TestApp.idle(100);
        // A tutorial opened for one tool shows exactly one page, so the page indicator is hidden.
        assertEquals(1, tools.viewPager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, tools.findViewById(R.id.indicator).getVisibility());
        HelpFragment page = (HelpFragment) tools.pagerAdapter.getItem(tools.viewPager.getCurrentItem());
        assertTrue(pageType.getSimpleName() + " shown", pageType.isInstance(page));

        // A centre pixel of 0 would be fully transparent, meaning nothing was drawn.
        Bitmap start = Renderer.exportBitmap(page.canvas);
        assertTrue("demo canvas drawn", start.getPixel(start.getWidth() / 2, start.getHeight() / 2) != 0);
        View view = page.canvasView;
        page.onWindowUpdated(new RectF(0, 0, view.getWidth(), view.getHeight()));
        TestApp.idleUntil(() -> !page.helpSteps.isEmpty());
        // A snapshot taken now is compared with fresh ones until they differ, which happens only
        // if the demo changes the image.
        Bitmap demo = demo(page);
        TestApp.idleUntil(() -> !demo.sameAs(demo(page)));

        // The close button must finish the activity.
        tools.findViewById(R.id.help_close_button).performClick();
        assertTrue(tools.isFinishing());
        // What Android does after finish; pausing stops the demo
        controller.pause().stop().destroy();
        // Unpaused so later tests run with a normal clock.
        ShadowChoreographer.setPaused(false);
    }

    /** What the page shows: the cut pages' brush mask, the others' composed canvas. */
    private static Bitmap demo(HelpFragment page)
    {
        // The cut pages animate a brush mask, read from their private maskImage field; for the
        // other pages the rendered canvas is what changes.
        if (page instanceof CutHelpFragment || page instanceof CutSelectHelpFragment)
        {
            try
            {
                Field mask = page.getClass().getDeclaredField("maskImage");
                mask.setAccessible(true);
                // Copied so the snapshot stays fixed while the demo keeps drawing into the live
                // bitmap; comparing the live bitmap with itself would never show a change.
                return ((Image) mask.get(page)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }
            catch (ReflectiveOperationException e)
            {
                // A missing or unreadable field fails the test rather than being ignored.
                throw new AssertionError(e);
            }
        }
        return Renderer.exportBitmap(page.canvas);
    }
}
