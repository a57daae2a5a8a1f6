/*
 * Checks Validator's answers for opening a tool and for choosing which layer a tool selects, on
 * fresh canvases with zero, one or two foregrounds. Tools are passed as plain int ids. An
 * open-tool answer carries an action, a message and a tool class, and the helpers compare the
 * message as the resolved string and the class by identity. Layer state such as the active index
 * and the cut-out and text flags is set on the canvas before each call.
 */
package us.quasatro.quasatro.General;

import android.graphics.Bitmap;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Tools.BlendFragment;
import us.quasatro.quasatro.Tools.CutCorrectFragment;
import us.quasatro.quasatro.Tools.CutSelectFragment;
import us.quasatro.quasatro.Tools.ShadowFragment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest
{
    /**
     * Tool ids as passed to Validator, used as they stand.
     */
    private static final int CUT = 0, CLONE = 6, SHADOW = 7, BLEND = 9, FLIP_V = 11, REFINE = 13,
        DOUBLE_EXPOSURE = 14, ADJUST = 4, HOME = 586206;

    private static Canvas canvas(int foregrounds)
    {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The same 10 x 10 bitmap serves as the background and every foreground; any count other
        // than 0 or 1 gives two foregrounds.
        return 0 == foregrounds ? TestApp.canvas(b) : 1 == foregrounds ? TestApp.canvas(b, b) : TestApp.canvas(b, b, b);
    }

    private static void assertError(int messageId, Validator.Response response)
    {
        assertEquals(Validator.ResponseAction.ACTION_ERROR, response.getAction());
        // The message is compared with the string resolved in the application context, not with a
        // resource id.
        assertEquals(QuasatroApplication.get().getString(messageId), response.getMessage());
    }

    private static void assertOpens(Class<?> tool, Validator.Response response)
    {
        assertEquals(Validator.ResponseAction.ACTION_OPEN, response.getAction());
        assertEquals(tool, response.getToolClass());
    }

    @Test
    public void foregroundToolsNeedAnActiveForeground()
    {
        Canvas none = canvas(0);
        for (int tool : new int[] {CLONE, SHADOW, BLEND, FLIP_V, DOUBLE_EXPOSURE})
        {
            // With no foreground at all, every foreground tool gets the same add-a-layer error.
            assertError(R.string.add_foreground_layer_first, Validator.validateToolOpen(none, tool));
        }

        Canvas one = canvas(1);
        // Index -1 leaves a foreground present but none selected, which gives the different
        // select-a-layer error.
        one.setActiveIndex(-1);
        assertError(R.string.select_foreground_layer_first, Validator.validateToolOpen(one, SHADOW));

        one.setActiveIndex(0);
        assertOpens(ShadowFragment.class, Validator.validateToolOpen(one, SHADOW));
        assertOpens(BlendFragment.class, Validator.validateToolOpen(one, BLEND));
        // FLIP_V opens with a null tool class: the answer says to open, but names no fragment.
        assertOpens(null, Validator.validateToolOpen(one, FLIP_V));
    }

    @Test
    public void cutRefusesTextAndRefineNeedsACutout()
    {
        Canvas canvas = canvas(1);
        assertOpens(CutSelectFragment.class, Validator.validateToolOpen(canvas, CUT));
        // An ordinary layer can be cut, but refining it fails until the layer is marked as a
        // cut-out.
        assertError(R.string.select_cutout_layer_first, Validator.validateToolOpen(canvas, REFINE));

        canvas.activeLayer().setIsCutout(true);
        assertOpens(CutCorrectFragment.class, Validator.validateToolOpen(canvas, REFINE));

        canvas.activeLayer().setIsText(true);
        // The text flag blocks cutting even on a layer that is already a cut-out.
        assertError(R.string.text_layer_cannot_be_cut, Validator.validateToolOpen(canvas, CUT));
    }

    @Test
    public void onlyHomeAndAdjustSelectTheBackground()
    {
        Canvas canvas = canvas(2);
        canvas.setActiveIndex(1);

        // validateLayerSelect returns the index that ends up selected; the background request -1
        // is honoured only for HOME and ADJUST.
        assertEquals(-1, Validator.validateLayerSelect(canvas, HOME, -1));
        assertEquals(-1, Validator.validateLayerSelect(canvas, ADJUST, -1));
        // BLEND asks for the background and keeps the current foreground 1 instead.
        assertEquals(1, Validator.validateLayerSelect(canvas, BLEND, -1));
        // With two foregrounds the valid indices are 0 and 1, so requests 2 and -2 leave the
        // active index at 1.
        assertEquals(1, Validator.validateLayerSelect(canvas, HOME, 2));
        assertEquals(1, Validator.validateLayerSelect(canvas, HOME, -2));
    }
}
