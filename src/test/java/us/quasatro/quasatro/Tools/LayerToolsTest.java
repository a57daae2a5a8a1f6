/*
 * Exercises the crop, shadow, perspective, blend and double exposure tools through the editor
 * activity, then checks the session canvas's layers, quads, masks and history after apply, done,
 * undo and redo. Every test starts from editor, which builds a 200x100 background with a 40x40 red
 * layer at index 0, opens the editor and fits the canvas into the overlay view, so overlay
 * coordinates land on the canvas. Tools are reached with open, driven with click, drag and settle,
 * and closed with finish. Each of these looks up the current top fragment and waits for the
 * fragment to change before the next step. The last test calls Image.crop directly, with no UI.
 */
package us.quasatro.quasatro.Tools;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;
import com.mibenex.blurphoto.blurpics.Main.HomeFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.quasatro.quasatro.Canvas.BlendMode;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.TopToolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Layer tools opened from the home toolbar: crop, shadow, perspective, blend and double exposure.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerToolsTest
{
    // Home toolbar positions.
    private static final int DOUBLE_EXPOSURE = 6, BLEND = 7, CROP = 9, SHADOW = 11, PERSPECTIVE = 12;

    @Test
    public void cropToSquareKeepsTheLayerOverTheSamePixels()
    {
        BlurPhotoMainActivity activity = editor();
        ForegroundLayer fg = session().layerAtIndex(0);
        RectF oldBg = session().layer().boundingRect(), oldFg = fg.boundingRect();
        // Screen units per image pixel: the background's width on screen over its 200 image
        // pixels, used to turn the old layer offsets into image pixels.
        float scale = oldBg.width() / 200f;
        FilterFragment crop = open(activity, CROP, CropFragment.class);

        click(crop, 4);                                    // 1:1, animated into the 200x100 image
        settle(crop);
        View overlay = overlay(crop);
        // The 1:1 box is taken as the full background height, centred horizontally; the handle
        // positions are aimed from it.
        RectF box = new RectF(oldBg.centerX() - oldBg.height() / 2, oldBg.top, oldBg.centerX() + oldBg.height() / 2, oldBg.bottom);
        // Handle zones are a third of the box; the edge handle is grabbed at the middle of the
        // right third.
        float side = box.width() / 3;
        // The right edge handle, a sixth of the width in, dragged left by a fifth of the box.
        drag(overlay, box.right - side / 2, box.centerY(), box.right - side / 2 - box.width() / 5, box.centerY(), false);
        finish(activity, crop, R.id.tool_apply);

        Image bg = session().layer().image();
        // A 100-pixel square whose right edge moves in by a fifth becomes 80 wide, and the 1:1
        // ratio forces the height to 80 as well.
        assertEquals(80f, bg.width(), 1.5f);
        assertEquals(bg.width(), bg.height(), 1.5f);
        // Left edge at image x 50, top at 0: the black square starts 25 px in and 25 px down.
        assertEquals(0xFFFFFFFF, bg.getBitmap().getPixel(20, 20));
        assertEquals(0xFF000000, bg.getBitmap().getPixel(30, 30));
        // The foreground covers the same background pixels as before.
        RectF newBg = session().layer().boundingRect(), newFg = fg.boundingRect();
        // Offsets are compared in image pixels: before, the layer's offset from the background
        // divided by scale, minus the 50 and 10 the crop is expected to remove; after, the
        // offset's fraction of the new background times its image width.
        assertEquals((oldFg.left - oldBg.left) / scale - 50, (newFg.left - newBg.left) / newBg.width() * bg.width(), 1.5f);
        assertEquals((oldFg.top - oldBg.top) / scale - 10, (newFg.top - newBg.top) / newBg.height() * bg.height(), 1.5f);
        // The layer's width in image pixels must also be unchanged, so the crop only moved the
        // layer and did not rescale it.
        assertEquals(oldFg.width() / scale, newFg.width() / newBg.width() * bg.width(), 1.5f);
    }

    @Test
    public void cropCornerDraggedAtOneToOneStaysSquare()
    {
        BlurPhotoMainActivity activity = editor();
        RectF bg = session().layer().boundingRect();
        FilterFragment crop = open(activity, CROP, CropFragment.class);

        click(crop, 4);                                    // 1:1
        settle(crop);
        // The point lies a sixth of the square inside its top-left corner; the background height
        // is used because the 1:1 box spans the full height.
        float x = bg.centerX() - bg.height() / 2 + bg.height() / 6, y = bg.top + bg.height() / 6;
        // The corner handle at the top left, dragged right by a fifth of the square.
        drag(overlay(crop), x, y, x + bg.height() / 5, y, false);
        finish(activity, crop, R.id.tool_apply);

        Image image = session().layer().image();
        // The corner drag by a fifth of 100 gives the same 80 by 80 result as the edge drag.
        assertEquals(80f, image.width(), 1.5f);
        assertEquals(image.width(), image.height(), 1.5f);
    }

    @Test
    public void shadowIsMovedFadedBlurredAndUndone()
    {
        BlurPhotoMainActivity activity = editor();
        ForegroundLayer fg = session().layerAtIndex(0);
        // The corner is copied into a new PointF so later asserts compare against its value before
        // editing.
        PointF ll = new PointF(fg.quad().ll().x, fg.quad().ll().y);
        FilterFragment shadow = open(activity, SHADOW, ShadowFragment.class);

        // Starting 2 px inside ll grabs shadow corner handle 0; moving by (20, 10) is what the
        // shadowQuad asserts expect, with the top-left corner left where it was.
        drag(overlay(shadow), ll.x + 2, ll.y + 2, ll.x + 22, ll.y + 12, false);   // corner handle 0
        click(shadow, 1);
        drag(overlay(shadow), 100, 100, 130, 100, false);
        // The divisors 100 and 200 turn slider values into the shadowAlpha and shadowBlur that the
        // layer should hold after apply.
        float alpha = shadow.getSliderValue() / 100f;
        click(shadow, 2);
        drag(overlay(shadow), 100, 100, 60, 100, false);
        float blur = shadow.getSliderValue() / 200f;
        finish(activity, shadow, R.id.tool_apply);

        // The drags must move the values off 0.5 and 0.25, so the equality checks below test real
        // changes.
        assertNotEquals(0.5f, alpha, 0.01f);
        assertNotEquals(0.25f, blur, 0.01f);
        assertEquals(alpha, fg.shadowAlpha(), 1e-4f);
        assertEquals(blur, fg.shadowBlur(), 1e-4f);
        assertEquals(ll.x + 20, fg.shadowQuad().ll().x, 0.01f);
        assertEquals(ll.y + 10, fg.shadowQuad().ll().y, 0.01f);
        assertEquals(ll.x, fg.shadowQuad().tl().x, 0.01f);
        // Undo removes the whole shadow and redo brings back the moved corner and alpha, so the
        // tool committed one history step.
        QuasatroApplication.get().getHistory().undo();
        assertFalse(fg.hasShadow());
        QuasatroApplication.get().getHistory().redo();
        assertEquals(ll.x + 20, fg.shadowQuad().ll().x, 0.01f);
        assertEquals(alpha, fg.shadowAlpha(), 1e-4f);
    }

    @Test
    public void perspectiveTiltsResetsRotatesAndResizes()
    {
        BlurPhotoMainActivity activity = editor();
        ForegroundLayer fg = session().layerAtIndex(0);
        // A copy taken before the tool opens, kept for the reset check and the final size checks.
        Quad before = new Quad(fg.quad());
        FilterFragment perspective = open(activity, PERSPECTIVE, PerspectiveFragment.class);
        // While the tool is open, geometry is read from the active layer of the tool's own canvas.
        ForegroundLayer working = perspective.quasatroCanvas.activeLayer();

        drag(overlay(perspective), 100, 100, 160, 100, false);        // rotate H
        int h = perspective.getSliderValue();
        assertTrue(h > 0);
        // Turned about the vertical axis: the left and right edges differ in length, the width shrinks.
        assertNotEquals(length(working.quad().ll(), working.quad().tl()), length(working.quad().lr(), working.quad().tr()), 0.5f);
        // The layer is 40 image px wide; scale(before) converts that to screen units, and the
        // half-pixel margin requires a real shrink.
        assertTrue(length(working.quad().ll(), working.quad().lr()) < 39.5f * scale(before));
        click(perspective, 2);
        drag(overlay(perspective), 100, 100, 100 + 40, 100, false);   // rotate V
        click(perspective, 0);                                        // reset
        // Reset must bring the working quad back exactly to before, after both tilts.
        assertTrue(working.quad().equals(before));
        click(perspective, 3);
        drag(overlay(perspective), 100, 100, 130, 100, false);        // rotate 2D
        int angle = perspective.getSliderValue();
        click(perspective, 4);
        drag(overlay(perspective), 100, 100, 130, 100, false);        // resize H
        int resize = perspective.getSliderValue();
        finish(activity, perspective, R.id.tool_apply);

        Quad q = fg.quad();
        float w = length(before.ll(), before.lr()), hgt = length(before.ll(), before.tl());
        // Final width is the original times 1 + resize / 100; for example, resize 20 gives 1.2 w.
        // The height stays the same, the bottom edge's angle matches the rotate 2D slider in
        // degrees, and the centre keeps its x.
        assertEquals(w * (1 + resize / 100f), length(q.ll(), q.lr()), 0.05f * w);
        assertEquals(hgt, length(q.ll(), q.tl()), 0.05f * hgt);
        assertEquals(angle, Math.toDegrees(Math.atan2(q.lr().y - q.ll().y, q.lr().x - q.ll().x)), 1.0);
        assertEquals(before.center().x, q.center().x, 0.5f);
    }

    @Test
    public void perspectiveSwitchesBackToALayerThatWasReset()
    {
        BlurPhotoMainActivity activity = editor(TestApp.photo(40, 40, 0xFF0000FF, 0xFF0000FF));
        // The blue second layer is moved 60 px right, so the two layers' centres are separate tap
        // targets.
        session().move(1, new PointF(60, 0));
        FilterFragment perspective = open(activity, PERSPECTIVE, PerspectiveFragment.class);
        Canvas working = perspective.quasatroCanvas;
        PointF a = center(working.layerAtIndex(0)), b = center(working.layerAtIndex(1));

        tapAt(perspective, a);
        click(perspective, 0);                                        // reset the first layer
        tapAt(perspective, b);
        click(perspective, 2);                                        // rotate V on the second
        drag(overlay(perspective), 100, 100, 130, 100, false);
        assertTrue(perspective.getSliderValue() > 0);
        tapAt(perspective, a);
        // Tapping the reset first layer makes it active and shows slider 0; returning to the
        // second layer shows its own non-zero value again, so the slider follows the active layer.
        assertEquals(0, working.activeIndex());
        assertEquals(0, perspective.getSliderValue());
        tapAt(perspective, b);
        assertTrue(perspective.getSliderValue() > 0);
    }

    @Test
    public void blendModeOpacityAndMoveAreAppliedAndUndone()
    {
        BlurPhotoMainActivity activity = editor();
        ForegroundLayer fg = session().layerAtIndex(0);
        PointF ll = new PointF(fg.quad().ll().x, fg.quad().ll().y);
        FilterFragment blend = open(activity, BLEND, BlendFragment.class);

        click(blend, 3);                                              // Multiply
        drag(overlay(blend), 150, 100, 110, 100, false);
        float alpha = blend.getSliderValue() / 100f;
        drag(overlay(blend), 100, 100, 130, 120, true);
        finish(activity, blend, R.id.tool_apply);

        assertEquals(BlendMode.values()[3], fg.blend());
        assertTrue(alpha < 1f);
        assertEquals(alpha, fg.alpha(), 1e-4f);
        assertEquals(ll.x + 30, fg.quad().ll().x, 0.5f);
        assertEquals(ll.y + 20, fg.quad().ll().y, 0.5f);
        QuasatroApplication.get().getHistory().undo();
        assertEquals(BlendMode.normal, fg.blend());
        assertEquals(1f, fg.alpha(), 0f);
        assertEquals(ll.x, fg.quad().ll().x, 0.01f);
        QuasatroApplication.get().getHistory().redo();
        assertEquals(BlendMode.values()[3], fg.blend());
        assertEquals(alpha, fg.alpha(), 1e-4f);
    }

    @Test
    public void doubleExposureTintsBlendsRefinesAndAppliesAsOneStep()
    {
        BlurPhotoMainActivity activity = editor();
        ForegroundLayer fg = session().layerAtIndex(0);
        // With the background selected, it asks for a foreground and opens nothing.
        View home = activity.findViewById(R.id.canvas_overlay);
        RectF bg = session().layer().boundingRect(), box = fg.boundingRect();
        // A tap near the background's bottom-right corner, away from the layer, selects the
        // background, which shows as activeIndex -1.
        drag(home, bg.right - 5, bg.bottom - 5, bg.right - 5, bg.bottom - 5, false);
        assertEquals(-1, session().activeIndex());
        click((RecyclerView) activity.findViewById(R.id.quasatro_toolbar), DOUBLE_EXPOSURE);
        TestApp.idle(1000);
        // With the background selected the tool is refused: the latest toast carries
        // select_foreground_layer_first and home stays on top.
        assertEquals(activity.getString(R.string.select_foreground_layer_first),
            ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(TestApp.topFragment(activity) instanceof HomeFragment);
        // A tap on the layer's centre selects it (index 0), so the tool can open.
        drag(home, box.centerX(), box.centerY(), box.centerX(), box.centerY(), false);
        assertEquals(0, session().activeIndex());
        FilterFragment exposure = open(activity, DOUBLE_EXPOSURE, DoubleExposureFragment.class);

        click(exposure, 2);                                           // Refine before any blend
        TestApp.idle(100);
        assertEquals(activity.getString(R.string.choose_blend_mode_before_refine),
            ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // Refine with no blend chosen only shows a toast; the double exposure fragment stays on
        // top.
        assertTrue(TestApp.topFragment(activity) instanceof DoubleExposureFragment);

        // Color, blend and refine are child tools opened from the double exposure toolbar and
        // closed with done, which returns to it rather than to home.
        FilterFragment color = open(activity, 0, DoubleExpColorFragment.class);
        click(color, 2);
        drag(overlay(color), 100, 100, 60, 100, false);
        float tint = color.getSliderValue() / 100f;
        finish(activity, color, R.id.tool_done);

        FilterFragment blend = open(activity, 1, DoubleExpBlendFragment.class);
        click(blend, 7);                                              // Screen
        drag(overlay(blend), 150, 100, 120, 100, false);
        float alpha = blend.getSliderValue() / 100f;
        finish(activity, blend, R.id.tool_done);

        DoubleExpRefineFragment refine = (DoubleExpRefineFragment) open(activity, 2, DoubleExpRefineFragment.class);
        Quad q = refine.quasatroCanvas.activeLayer().quad();
        // y is halfway up the layer's left edge; the drag starts and ends 5 px beyond the layer,
        // so the erase crosses all of it.
        float y = (q.ll().y + q.tl().y) / 2;
        drag(overlay(refine), q.ll().x - 5, y, q.lr().x + 5, y, false);   // erase across the middle
        assertTrue(refine.canUndo());
        refine.getView().findViewById(R.id.btn_history_undo).performClick();
        // After undoing the erase, mask pixel (20, 20) at the centre of the 40x40 layer has full
        // alpha again; redo restores the erase before done.
        assertEquals(0xFF, refine.quasatroCanvas.activeLayer().blendMask().getBitmap().getPixel(20, 20) >>> 24);
        refine.getView().findViewById(R.id.btn_history_redo).performClick();
        finish(activity, refine, R.id.tool_done);
        finish(activity, exposure, R.id.tool_apply);

        Canvas s = session();
        assertTrue(s.hasBackgroundMask());
        // The mask colour's RGB is fixed by these constants; only its alpha comes from the tint
        // slider.
        assertEquals(new us.quasatro.quasatro.Canvas.Color(0.78431374f, 0.69803923f, 0.7254902f, tint), s.getBackgroundMaskColor());
        assertNotEquals(0.5f, tint, 0.01f);
        assertEquals(BlendMode.values()[7], fg.blend());
        assertEquals(alpha, fg.alpha(), 1e-4f);
        Bitmap mask = fg.blendMask().getBitmap();
        // On the applied mask, the erased middle is below half alpha and (20, 1) near the top edge
        // stays at 0xFF.
        assertTrue((mask.getPixel(20, 20) >>> 24) < 0x80);
        assertEquals(0xFF, mask.getPixel(20, 1) >>> 24);
        // One undo clears the background mask, the blend mode and the blend mask, so the whole
        // double exposure was one history step.
        QuasatroApplication.get().getHistory().undo();
        assertFalse(s.hasBackgroundMask());
        assertEquals(BlendMode.normal, fg.blend());
        assertNull(fg.blendMask());
    }

    @Test
    public void cropTakesTheNormalisedBoxClampedToTheImage()
    {
        Bitmap b = TestApp.photo(200, 100, 0xFFFFFFFF, 0xFF000000);
        // A red mark at (0, 0) identifies any crop that starts at the image's top-left pixel.
        b.setPixel(0, 0, 0xFFFF0000);
        Image src = Image.createFromBitmap(b);

        // 3:2 box over the left part: x -1..0.5 (0..150), y -1..1 (0..100); lt is the bottom side.
        Image c = Image.crop(src, new PointF(150, 100), new PointF(-1, 1), new PointF(0.5f, -1));
        assertEquals(150f, c.width(), 0f);
        assertEquals(100f, c.height(), 0f);
        assertEquals(0xFFFF0000, c.getBitmap().getPixel(0, 0));
        // 1:1 in the middle; a side past the image is clamped.
        c = Image.crop(src, new PointF(100, 100), new PointF(-0.5f, 1.2f), new PointF(0.5f, -1));
        assertEquals(100f, c.width(), 0f);
        assertEquals(100f, c.height(), 0f);
        assertEquals(0xFF000000, c.getBitmap().getPixel(50, 50));
        assertEquals(0xFFFFFFFF, c.getBitmap().getPixel(10, 10));
    }

    private static BlurPhotoMainActivity editor(Bitmap... more)
    {
        Canvas canvas = TestApp.canvas(TestApp.photo(200, 100, 0xFFFFFFFF, 0xFF000000), TestApp.photo(40, 40, 0xFFFF0000, 0xFFFF0000));
        for (Bitmap b : more)
        {
            // Extra bitmaps become further foreground layers after the 40x40 red one, so the red
            // layer stays at index 0.
            canvas.setLayerImage(canvas.addLayer(new ForegroundLayer()), Image.createFromBitmap(b));
        }
        BlurPhotoMainActivity activity = TestApp.openEditor(canvas).get();
        // The frame a real screen gives: the canvas is fitted into the overlay.
        View overlay = activity.findViewById(R.id.canvas_overlay);
        session().transformToRect(-1, new RectF(0, 0, overlay.getWidth(), overlay.getHeight()), true);
        return activity;
    }

    private static Canvas session()
    {
        return QuasatroApplication.get().getCanvas();
    }

    private static float scale(Quad q)
    {
        // Screen units per image pixel of a 40 px wide layer, from the length of its bottom edge.
        return length(q.ll(), q.lr()) / 40f;
    }

    private static float length(PointF a, PointF b)
    {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static PointF center(ForegroundLayer layer)
    {
        RectF box = layer.boundingRect();
        return new PointF(box.centerX(), box.centerY());
    }

    private static void tapAt(Fragment f, PointF p)
    {
        // A drag with no movement acts as a tap: DOWN, five MOVEs at the same point, then UP.
        drag(overlay(f), p.x, p.y, p.x, p.y, false);
    }

    private static View overlay(Fragment f)
    {
        return f.getView().findViewById(R.id.canvas_overlay);
    }

    /** Clicks the item of the top fragment's toolbar (home or double exposure) that opens the tool. */
    private static FilterFragment open(BlurPhotoMainActivity activity, int position, Class<?> type)
    {
        click((RecyclerView) TestApp.topFragment(activity).getView().findViewById(R.id.quasatro_toolbar), position);
        // A further 1.5 s of idle time follows before the fragment is returned, so the tool's
        // views are set up by then.
        TestApp.idleUntil(() -> type.isInstance(TestApp.topFragment(activity)));
        TestApp.idle(1500);
        return (FilterFragment) TestApp.topFragment(activity);
    }

    private static void click(FilterFragment f, int position)
    {
        click((RecyclerView) f.getView().findViewById(R.id.quasatro_toolbar), position);
    }

    private static void click(RecyclerView bar, int position)
    {
        // Scrolling first makes a view holder for the position exist;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        bar.scrollToPosition(position);
        TestApp.idle(100);
        bar.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle(100);
    }

    /** Lets the overlay draw until its animations end. */
    private static void settle(Fragment f)
    {
        View v = overlay(f);
        // Math.max(1, ...) keeps createBitmap valid when the overlay has no measured size, because
        // a zero width or height throws.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        // Forty draws 20 ms apart give about 800 ms of frames for the overlay's animations to run
        // to their end.
        for (int i = 0; i < 40; i++)
        {
            v.draw(new android.graphics.Canvas(b));
            TestApp.idle(20);
        }
    }

    /** Done (back to the host tool) or apply (back to home) from the top toolbar menu. */
    private static void finish(BlurPhotoMainActivity activity, FilterFragment f, int menuId)
    {
        ((TopToolbar) f.getView().findViewById(R.id.top_toolbar)).getToolbar().getMenu().performIdentifierAction(menuId, 0);
        // After done the wait ends once f leaves the top; after apply it also requires home to be
        // on top.
        TestApp.idleUntil(() -> TestApp.topFragment(activity) != f && (menuId == R.id.tool_done || TestApp.topFragment(activity) instanceof HomeFragment));
        TestApp.idle(1500);
    }

    /** A one-finger drag, or a two-finger move of both fingers (40 px apart) by the same offset. */
    private static void drag(View v, float x0, float y0, float x1, float y1, boolean twoFingers)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        int n = twoFingers ? 2 : 1;
        // Step 0 is DOWN at the start, steps 1 to 5 are MOVEs at fractions 0, 0.25, 0.5, 0.75 and
        // 1, and step 6 is UP with the fraction clamped to 1; events are 16 ms apart.
        for (int step = 0; step <= 6; step++)
        {
            float f = step == 0 ? 0 : (step - 1) / 4f;
            for (int i = 0; i < 2; i++)
            {
                // The second finger is always 40 px right of the first and moves by the same
                // offset.
                coords[i].x = x0 + (x1 - x0) * Math.min(1, f) + 40 * i;
                coords[i].y = y0 + (y1 - y0) * Math.min(1, f);
            }
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // With two fingers, step 1 adds pointer index 1 with POINTER_DOWN, and DOWN and UP
            // carry only the first pointer, since count is 1 at steps 0 and 6.
            if (twoFingers && step == 1)
            {
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            int count = step == 0 || step == 6 ? 1 : n;
            // Only the first count entries of props and coords are used for each event.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            TestApp.idle(16);
        }
    }
}
