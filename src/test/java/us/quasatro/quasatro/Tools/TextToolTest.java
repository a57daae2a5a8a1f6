/*
 * Robolectric tests that drive the text tool the way a user would and then check both its
 * TextLayer state and the pixels drawn. Synthetic taps, drags and two-finger gestures go to the
 * canvas overlay, and toolbar items are clicked by adapter position. The usual call order is
 * editor, then open the text tool, then type, then gestures or sub-screens, then apply through
 * menu. Every test shares the application-wide canvas and history returned by session(). Each
 * helper idles the main looper after dispatching, so fragment changes and redraws finish before
 * anything is asserted.
 */
package us.quasatro.quasatro.Tools;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.Layers.TextLayer;
import com.mibenex.blurphoto.blurpics.Main.BlurPhotoMainActivity;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.TopToolbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The text tool opened from the home toolbar: typing, gestures, sliders, font, colour and
 * alignment sub-screens, and apply into a text layer.
 */
@RunWith(RobolectricTestRunner.class)
public class TextToolTest
{
    /**
     * TEXT is an adapter position in the home toolbar. The second line holds positions in the text
     * tool's own toolbar: FONT, COLOR and ALIGN go to open, which waits for a new screen, and
     * SPACING, SHADOW and OPACITY go to click, which only taps a slider item.
     */
    private static final int TEXT = 8;                                     // home toolbar position
    private static final int FONT = 0, COLOR = 1, ALIGN = 2, SPACING = 3, SHADOW = 4, OPACITY = 5;

    @Test
    public void typedTextShowsAndIsMovedScaledRotatedAndStyled()
    {
        BlurPhotoMainActivity activity = editor();
        TextFragment text = (TextFragment) open(activity, TEXT, TextFragment.class);
        type(activity, text, "Hi there");

        TextLayer layer = text.textLayer;
        assertEquals("Hi there", layer.getText());
        // More than 50 pixels over half alpha inside the layer's mapped box means the typed text
        // is actually drawn on the overlay, not only stored in the layer.
        assertTrue(inkOnOverlay(text, layer) > 50);
        float[] m0 = layer.getMatrixValues();
        // The pointer moves by (30, 20) from (100, 100), and the translation terms must grow by
        // exactly that, so one screen pixel of drag is one matrix unit.
        drag(overlay(text), 100, 100, 130, 120);
        assertEquals(m0[Matrix.MTRANS_X] + 30, layer.getMatrixValues()[Matrix.MTRANS_X], 0.01f);
        assertEquals(m0[Matrix.MTRANS_Y] + 20, layer.getMatrixValues()[Matrix.MTRANS_Y], 0.01f);
        float size = layer.getTextSize();
        // The span goes from 40 to 60 at angle 0, a ratio of 60 / 40 = 1.5, and the gesture must
        // grow the text size itself by that factor.
        twoFingers(overlay(text), 160, 150, 40, 60, 0, 0);              // pinch out 1.5x
        assertEquals(size * 1.5f, layer.getTextSize(), 0.5f);
        // The span stays at 60 while the angle goes from 0 to 30. For a scale-and-rotate matrix,
        // MSCALE_X is s·cos and MSKEW_Y is s·sin, so atan2 gives the angle whatever the earlier
        // pinch did to the scale.
        twoFingers(overlay(text), 160, 150, 60, 60, 0, 30);             // turn by 30 degrees
        float[] m = layer.getMatrixValues();
        assertEquals(30, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);

        // The width is read before spacing is changed, because more letter spacing must widen the
        // rendered bitmap.
        int width = layer.getBitmap().getWidth();
        click(text, R.id.quasatro_toolbar, SPACING);
        drag(overlay(text), 100, 100, 160, 100);
        // A delta of 0 requires the layer to hold exactly the value the slider shows.
        assertEquals(text.getSliderValue(), layer.getSpacingValue(), 0f);
        assertTrue(layer.getBitmap().getWidth() > width);
        click(text, R.id.quasatro_toolbar, SHADOW);
        drag(overlay(text), 100, 100, 140, 100);
        assertTrue(layer.isShadowEnabled());
        assertEquals(text.getSliderValue(), layer.getShadowValue(), 0f);
        // The shadow value must move off 50, so the drag really changed it rather than only
        // switching the shadow on.
        assertNotEquals(50f, layer.getShadowValue(), 0f);
        click(text, R.id.quasatro_toolbar, OPACITY);
        // Dragging 40 pixels to the left must lower the value below 100.
        drag(overlay(text), 150, 100, 110, 100);
        assertTrue(layer.getShadowAlpha() < 100);
        assertEquals(text.getSliderValue(), layer.getShadowAlpha());
    }

    @Test
    public void fontColourAndAlignmentScreensChangeTheTextAndComeBack()
    {
        BlurPhotoMainActivity activity = editor();
        TextFragment text = (TextFragment) open(activity, TEXT, TextFragment.class);
        type(activity, text, "I\nWWWW");

        FilterFragment font = open(activity, FONT, TextFontFragment.class);
        Bitmap shown = shot(font);
        // Picking item 30 in the font screen previews that font on the text. The shot above was
        // taken before the pick.
        click(font, R.id.quasatro_toolbar, 30);
        // Resumed again, as the back stack listener does: the text from the bundle alone shows.
        font.onFragmentResume();
        TestApp.idle(1500);
        // The picture must match the one taken before the pick, so a resume drops the unconfirmed
        // preview and redraws from the saved state.
        assertTrue(shown.sameAs(shot(font)));
        // The font is picked again because the resume discarded it, and Done must then carry index
        // 30 into the text layer.
        click(font, R.id.quasatro_toolbar, 30);
        menu(activity, font, R.id.tool_done);
        assertEquals(30, text.textLayer.getFontIndex());
        assertEquals("I\nWWWW", text.textLayer.getText());
        click(text, R.id.quasatro_toolbar, OPACITY);
        drag(overlay(text), 150, 100, 110, 100);
        // The slider value is scaled by 2.55 into an alpha byte and truncated, so a value of 100
        // gives 255.
        int alpha = (int) (text.getSliderValue() * 2.55f);
        FilterFragment color = open(activity, COLOR, TextColorFragment.class);
        click(color, R.id.text_color_toolbar, 4);                       // red
        menu(activity, color, R.id.tool_done);
        // The new colour keeps the opacity set before.
        assertEquals(alpha << 24 | 0xE53935, text.textLayer.getTextColor());
        FilterFragment align = open(activity, ALIGN, TextAlignFragment.class);
        click(align, R.id.quasatro_toolbar, 3);                         // right
        menu(activity, align, R.id.tool_done);
        assertEquals(3, text.textLayer.getAlignment());
        assertEquals(30, text.textLayer.getFontIndex());
        menu(activity, text, R.id.tool_apply);

        // The applied text becomes layer 1. Its most opaque pixel is sampled, so edge pixels
        // blended with the background don't skew the colour check.
        Bitmap b = session().layerAtIndex(1).image().getBitmap();
        float[] p = inkiest(b);
        int ink = b.getPixel((int) p[0], (int) p[1]);
        // The tolerance of 1 allows for rounding of the alpha. The red and green channels get 4
        // for filtering, and blue is not checked.
        assertEquals(alpha, ink >>> 24, 1);
        assertEquals(0xE5, ink >> 16 & 0xFF, 4);
        assertEquals(0x39, ink >> 8 & 0xFF, 4);
        // The short first line ends at the right edge, under the long one's end.
        assertTrue(firstLineLeft(b) > b.getWidth() * 0.6f);
    }

    @Test
    public void appliedTextBecomesATextLayerWhereItWasShown()
    {
        BlurPhotoMainActivity activity = editor();
        TextFragment text = (TextFragment) open(activity, TEXT, TextFragment.class);
        type(activity, text, "Text");
        // The text is moved by (-20, 10) before apply, so the test shows the layer lands where the
        // text was moved to and not at its start.
        drag(overlay(text), 100, 100, 80, 110);
        // The matrix is copied so the checks below use it as it stood when Apply was pressed.
        Matrix shown = new Matrix(text.textLayer.getMatrix());
        menu(activity, text, R.id.tool_apply);

        assertEquals(2, session().layersCount());
        ForegroundLayer layer = session().layerAtIndex(1);
        assertTrue(layer.isText());
        Bitmap b = layer.image().getBitmap();
        float[] corners = {0, 0, b.getWidth(), b.getHeight()};
        shown.mapPoints(corners);
        // Bitmap corner (0,0) must map to the quad's ll and (w,h) to its tr, which is the same
        // corner order the last test traces.
        assertArrayEquals(corners, new float[]{layer.quad().ll().x, layer.quad().ll().y, layer.quad().tr().x, layer.quad().tr().y}, 0.01f);
        // A tap on a drawn pixel selects the new layer, titled "Text".
        float[] p = inkiest(b);
        shown.mapPoints(p);
        // A drag with equal start and end is a tap. It goes to whichever fragment is on top once
        // the text tool has closed.
        drag(overlay(TestApp.topFragment(activity)), p[0], p[1], p[0], p[1]);
        assertEquals(1, session().activeIndex());
        assertEquals(activity.getString(R.string.Text),
            ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // One undo must remove the whole text layer again.
        QuasatroApplication.get().getHistory().undo();
        assertEquals(1, session().layersCount());
    }

    @Test
    public void applyWithoutTypedTextAddsNoLayer()
    {
        BlurPhotoMainActivity activity = editor();
        TextFragment text = (TextFragment) open(activity, TEXT, TextFragment.class);
        // Text that is only spaces counts as empty, so the layer stays unedited and keeps its
        // placeholder.
        type(activity, text, "  ");                                    // blank: the placeholder stays

        assertFalse(text.textLayer.isEdited());
        assertEquals(activity.getString(R.string.tap_here_to_type), text.textLayer.getText());
        menu(activity, text, R.id.tool_apply);
        assertEquals(1, session().layersCount());
    }

    @Test
    public void textOnAPhotoNarrowerThanALetterTakesALetterALine()
    {
        // A 4-pixel-wide photo is fitted to the overlay like the standard editor, but it is
        // narrower than any letter.
        BlurPhotoMainActivity activity = TestApp.openEditor(TestApp.canvas(TestApp.photo(4, 200, 0xFF202020, 0xFF404040))).get();
        View overlay = activity.findViewById(R.id.canvas_overlay);
        session().transformToRect(-1, new RectF(0, 0, overlay.getWidth(), overlay.getHeight()), true);
        TextFragment text = (TextFragment) open(activity, TEXT, TextFragment.class);
        type(activity, text, "Hi");

        assertEquals("Hi", text.textLayer.getText());
        assertTrue(inkOnOverlay(text, text.textLayer) > 20);
        // Being taller than the same text laid out 300 wide shows the text breaks between letters
        // rather than spilling past the bounds.
        assertTrue(text.textLayer.getBitmap().getHeight() > layerWith("Hi", 300).getBitmap().getHeight());
    }

    @Test
    public void textLayerStateComesBackThroughTheBundle()
    {
        TextLayer a = new TextLayer(new RectF(0, 0, 300, 200));
        a.setText("One two\nthree");
        a.setEdited(true);
        a.setFontIndex(30);
        a.setAlignment(2);
        a.setTextColor(0xFF43A047);
        a.setShadowEnabled(true);
        a.setShadowValue(80);
        a.setLetterSpacingEnabled(true);
        a.setSpacing(20);
        a.scaleText(1.4f, new android.graphics.PointF(10, 10));
        a.rotate(0.3f, new android.graphics.PointF(50, 40));
        Bundle state = a.saveState();

        TextLayer b = new TextLayer(new RectF(0, 0, 300, 200));
        b.restoreState(state);
        Bundle again = b.saveState();
        for (String key : state.keySet())
        {
            // matrix_values holds a float array, and assertEquals on arrays compares references.
            // That key is therefore checked below with a tolerance instead.
            if (!key.equals("matrix_values"))
            {
                assertEquals(key, state.get(key), again.get(key));
            }
        }
        assertArrayEquals(a.getMatrixValues(), b.getMatrixValues(), 1e-4f);
        // Identical bitmaps show that the restored settings render exactly the same text.
        assertTrue(a.getBitmap().sameAs(b.getBitmap()));
    }

    @Test
    public void textWiderThanTheBoundsAndNewlinesBreakIntoLines()
    {
        TextLayer oneLine = layerWith("ab cd", 300);
        TextLayer newline = layerWith("ab\ncd", 300);
        TextLayer wrapped = layerWith("ab cd ef gh ij kl mn op qr", 150);
        TextLayer wide = layerWith("ab cd ef gh ij kl mn op qr", 1000);

        // One line's height is the difference between the two-line and one-line bitmaps. The
        // wrapped layout must be at least two such steps taller than the single wide line, which
        // means at least three lines.
        float lineStep = newline.getBitmap().getHeight() - oneLine.getBitmap().getHeight();
        assertTrue(lineStep > 20);
        assertTrue(newline.getBitmap().getWidth() < oneLine.getBitmap().getWidth());
        assertTrue(wrapped.getBitmap().getHeight() >= wide.getBitmap().getHeight() + 2 * lineStep);
        assertTrue(wrapped.getBitmap().getWidth() < wide.getBitmap().getWidth() / 2);
    }

    @Test
    public void textImageIsACopyOfTheFullBitmapPlacedByTheMatrix()
    {
        Bitmap full = TestApp.photo(40, 20, 0x00000000, 0xFFFFFFFF);
        Image image = Image.createTextImage(full, full, 1f, 1f, 1f, false);
        // Erasing the source after the image is created must leave the image's pixels white, so
        // the image holds its own copy.
        full.eraseColor(0);
        assertEquals(40f, image.width(), 0f);
        assertEquals(0xFFFFFFFF, image.getBitmap().getPixel(20, 10));
        assertEquals(0, image.getBitmap().getPixel(2, 2));

        ForegroundLayer layer = new ForegroundLayer();
        layer.setImage(image);
        Matrix m = new Matrix();
        m.setRotate(90);
        m.postTranslate(100, 50);
        layer.setMatrix(m);
        // Bitmap (0,0) is ll, (0,h) tl, (w,h) tr, (w,0) lr: turned a quarter about (100,50).
        assertEquals(100f, layer.quad().ll().x, 1e-4f);
        assertEquals(80f, layer.quad().tl().x, 1e-4f);
        assertEquals(90f, layer.quad().tr().y, 1e-4f);
        assertEquals(90f, layer.quad().lr().y, 1e-4f);
    }

    private static BlurPhotoMainActivity editor()
    {
        BlurPhotoMainActivity activity = TestApp.openEditor(TestApp.canvas(TestApp.photo(200, 100, 0xFF202020, 0xFF404040),
            TestApp.photo(40, 40, 0xFF0000FF, 0xFF0000FF))).get();
        // The frame a real screen gives: the canvas is fitted into the overlay.
        View overlay = activity.findViewById(R.id.canvas_overlay);
        session().transformToRect(-1, new RectF(0, 0, overlay.getWidth(), overlay.getHeight()), true);
        return activity;
    }

    private static Canvas session()
    {
        return QuasatroApplication.get().getCanvas();
    }

    private static TextLayer layerWith(String s, float width)
    {
        // The bounds are the given width by 300. splitWords then wrapLines run here, in that
        // order, so the bitmap reflects a layout for that width without any fragment.
        TextLayer layer = new TextLayer(new RectF(0, 0, width, 300));
        layer.setText(s);
        layer.splitWords();
        layer.wrapLines();
        return layer;
    }

    private static View overlay(Fragment f)
    {
        return f.getView().findViewById(R.id.canvas_overlay);
    }

    /** Clicks a toolbar item of the fragment on top and waits for the screen it opens. */
    private static FilterFragment open(BlurPhotoMainActivity activity, int position, Class<?> type)
    {
        click(TestApp.topFragment(activity), R.id.quasatro_toolbar, position);
        return await(activity, type);
    }

    private static FilterFragment await(BlurPhotoMainActivity activity, Class<?> type)
    {
        // After the fragment of the given type is on top, the test waits a further 1500 ms so that
        // work posted after it appears also runs.
        TestApp.idleUntil(() -> type.isInstance(TestApp.topFragment(activity)));
        TestApp.idle(1500);
        return (FilterFragment) TestApp.topFragment(activity);
    }

    /** Taps the text tool's canvas, types into text entry and confirms it. */
    private static void type(BlurPhotoMainActivity activity, TextFragment text, String s)
    {
        // A tap at (150, 120) on the text tool's overlay opens the text entry screen.
        drag(overlay(text), 150, 120, 150, 120);
        FilterFragment enter = await(activity, TextEnterFragment.class);
        ((EditText) enter.getView().findViewById(R.id.text_enter_edit)).setText(s);
        menu(activity, enter, R.id.tool_done);
    }

    private static void click(Fragment f, int barId, int position)
    {
        RecyclerView bar = (RecyclerView) f.getView().findViewById(barId);
        // A RecyclerView binds only items near the visible area. Without this scroll,
        // findViewHolderForAdapterPosition can return null for the position and the click would
        // throw.
        bar.scrollToPosition(position);
        TestApp.idle(100);
        bar.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle(100);
    }

    /** Clicks a top toolbar menu item (Done, Apply) and waits until the screen has closed. */
    private static void menu(BlurPhotoMainActivity activity, FilterFragment f, int id)
    {
        ((TopToolbar) f.getView().findViewById(R.id.top_toolbar)).getToolbar().getMenu().performIdentifierAction(id, 0);
        // The test waits until f is no longer on top, which happens once Done or Apply has closed
        // it.
        TestApp.idleUntil(() -> TestApp.topFragment(activity) != f);
        TestApp.idle(1500);
    }

    /** Ink pixels (alpha over half) that the overlay draws inside the text layer's box. */
    private static int inkOnOverlay(Fragment f, TextLayer layer)
    {
        Bitmap shot = shot(f);
        Bitmap b = layer.getBitmap();
        RectF box = new RectF(0, 0, b.getWidth(), b.getHeight());
        // mapRect gives the axis-aligned bounds of the mapped box. For rotated text this covers
        // more than the text, and count clips it to the shot.
        layer.getMatrix().mapRect(box);
        return count(shot, (int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
    }

    /** What the overlay draws. */
    private static Bitmap shot(Fragment f)
    {
        View v = overlay(f);
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(shot));
        return shot;
    }

    /** Pixels with alpha over half in the box. */
    private static int count(Bitmap b, int l, int t, int r, int btm)
    {
        int n = 0;
        // The box is clamped to the bitmap, with r and btm exclusive. Only alpha strictly above
        // 0x80 counts.
        for (int y = Math.max(0, t); y < Math.min(b.getHeight(), btm); y++)
        {
            for (int x = Math.max(0, l); x < Math.min(b.getWidth(), r); x++)
            {
                n += (b.getPixel(x, y) >>> 24) > 0x80 ? 1 : 0;
            }
        }
        return n;
    }

    /** The leftmost ink of the topmost band of rows with ink. */
    private static int firstLineLeft(Bitmap b)
    {
        // Rows with no ink are skipped first. Then, across the band of consecutive inked rows, the
        // smallest inked x is kept.
        int left = b.getWidth(), y = 0;
        while (count(b, 0, y, b.getWidth(), y + 1) == 0)
        {
            y++;
        }
        for (; count(b, 0, y, b.getWidth(), y + 1) > 0; y++)
        {
            // The scan stops at the best x so far, so a hit can only ever lower left.
            for (int x = 0; x < left; x++)
            {
                left = (b.getPixel(x, y) >>> 24) > 0x80 ? x : left;
            }
        }
        return left;
    }

    /** The centre of the first pixel of the highest alpha. */
    private static float[] inkiest(Bitmap b)
    {
        float[] p = new float[2];
        // best starts at -1, so even an all-transparent bitmap returns (0.5, 0.5). The strict >
        // keeps the first pixel in row-major order among equals.
        int best = -1;
        for (int y = 0; y < b.getHeight(); y++)
        {
            for (int x = 0; x < b.getWidth(); x++)
            {
                if (b.getPixel(x, y) >>> 24 > best)
                {
                    best = b.getPixel(x, y) >>> 24;
                    // The pixel centre is returned so that mapPoints lands inside that pixel.
                    p = new float[]{x + 0.5f, y + 0.5f};
                }
            }
        }
        return p;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1)
    {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The drag is sent as DOWN, four MOVEs 16 ms apart at a quarter, half, three quarters and
        // the end of the path, and then UP at t+80. When start and end are the same, this is a
        // tap.
        for (int step = 1; step <= 4; step++)
        {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE,
                x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, y1, 0));
        TestApp.idle(100);
    }

    /** Two fingers about (cx, cy): their distance goes from span0 to span1, their angle (degrees) a0 to a1. */
    private static void twoFingers(View v, float cx, float cy, float span0, float span1, float a0, float a1)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer 0 keeps the default id 0. The second pointer needs a distinct id.
        props[1].id = 1;
        for (int step = 0; step <= 7; step++)
        {
            // f is 0 for steps 0 and 1, rises by a quarter per step to 1 at step 5, and stays at
            // 1. For a span of 40 to 60, step 3 has f = 0.5 and a half-span of 25.
            float f = Math.min(1, Math.max(0, (step - 1) / 4f));
            double a = Math.toRadians(a0 + (a1 - a0) * f);
            float half = (span0 + (span1 - span0) * f) / 2;
            for (int i = 0; i < 2; i++)
            {
                // Pointer 0 sits half a span behind the centre and pointer 1 half a span ahead,
                // along the current angle.
                coords[i].x = cx + (2 * i - 1) * half * (float) Math.cos(a);
                coords[i].y = cy + (2 * i - 1) * half * (float) Math.sin(a);
            }
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (step == 1 || step == 6)
            {
                // The pointer index 1 goes into the action's index bits, so the second finger goes
                // down at step 1 and up at step 6.
                action = (step == 1 ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP) | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            // Only the first pointer is sent in the plain DOWN and UP at steps 0 and 7.
            int count = step == 0 || step == 7 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            TestApp.idle(16);
        }
    }
}
