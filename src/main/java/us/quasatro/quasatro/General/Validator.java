/*
 * Maps a tool id from the home screen to a Response. Where a tool needs a foreground, a cutout or
 * a non-text layer, it first checks the canvas's layers. It also maps a tapped layer index to the
 * layer that should become active. Both methods are static and only read the canvas, and error
 * responses carry text that is already resolved.
 */
package us.quasatro.quasatro.General;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Tools.AdjustFragment;
import us.quasatro.quasatro.Tools.BlendFragment;
import us.quasatro.quasatro.Tools.BlurFragment;
import us.quasatro.quasatro.Tools.CropFragment;
import us.quasatro.quasatro.Tools.CutCorrectFragment;
import us.quasatro.quasatro.Tools.CutSelectFragment;
import us.quasatro.quasatro.Tools.DoubleExposureFragment;
import us.quasatro.quasatro.Tools.FiltersFragment;
import us.quasatro.quasatro.Tools.GrayFragment;
import us.quasatro.quasatro.Tools.PerspectiveFragment;
import us.quasatro.quasatro.Tools.ShadowFragment;
import us.quasatro.quasatro.Tools.TextFragment;

/**
 * Decides whether a tool can open on the canvas and which layer a tap selects.
 */
public class Validator
{
    /**
     * Target size of a working copy of the canvas (see Canvas.resize).
     */
    public enum CanvasScale
    {
        CANVAS_SCALE_SCREEN,
        CANVAS_SCALE_CUT,
        CANVAS_SCALE_MINI,
        CANVAS_SCALE_NONE
    }

    /**
     * What the home screen does with a tool request: open it (or run it inline when the tool
     * class is null), share, or show the message.
     */
    public enum ResponseAction
    {
        ACTION_OPEN,
        ACTION_SHARE,
        ACTION_ERROR
    }

    public static class Response
    {
        /**
         * Set once in the constructor and never changed. In this class Responses are built through
         * open and error.
         */
        private final Class<?> toolClass;
        private final ResponseAction action;
        private final String message;

        Response(Class<?> toolClass, ResponseAction action, String message)
        {
            this.toolClass = toolClass;
            this.action = action;
            this.message = message;
        }

        /**
         * The tool fragment to open; null for tools run inline and for errors.
         */
        public Class<?> getToolClass()
        {
            return toolClass;
        }

        public ResponseAction getAction()
        {
            return action;
        }

        /**
         * The error text, or null.
         */
        public String getMessage()
        {
            return message;
        }
    }

    //===== TOOL IDS ==============================
    private static final int TOOL_CUT = 0;
    private static final int TOOL_BLUR = 1;
    private static final int TOOL_GRAY = 2;
    private static final int TOOL_FILTERS = 3;
    private static final int TOOL_ADJUST = 4;
    private static final int TOOL_CROP = 5;
    private static final int TOOL_CLONE = 6;
    private static final int TOOL_SHADOW = 7;
    private static final int TOOL_PERSPECTIVE = 8;
    private static final int TOOL_BLEND = 9;
    private static final int TOOL_FLIP_H = 10;
    private static final int TOOL_FLIP_V = 11;
    private static final int TOOL_TEXT = 12;
    private static final int TOOL_REFINE = 13;
    private static final int TOOL_DOUBLE_EXPOSURE = 14;
    /**
     * Not a case in validateToolOpen's switch. validateLayerSelect treats it like TOOL_ADJUST,
     * letting a tap select the background.
     */
    private static final int TOOL_HOME = 586206;

    //===== HELPERS ===============================
    private static Response open(Class<?> toolClass)
    {
        return new Response(toolClass, ResponseAction.ACTION_OPEN, null);
    }

    private static Response error(int messageId)
    {
        // The string is resolved at once through the application, so the Response needs no context
        // later.
        return new Response(null, ResponseAction.ACTION_ERROR, QuasatroApplication.get().getString(messageId));
    }

    /**
     * Open when a foreground is active, otherwise the matching error.
     */
    private static Response openOnForeground(Canvas canvas, Class<?> toolClass)
    {
        // Checked before the active layer, so an empty canvas gets the add-layer message rather
        // than the select-layer one.
        if (0 == canvas.layersCount())
        {
            return error(R.string.add_foreground_layer_first);
        }

        if (canvas.backgroundIsActive())
        {
            return error(R.string.select_foreground_layer_first);
        }

        return open(toolClass);
    }

    //===== API ===================================
    public static Response validateToolOpen(Canvas canvas, int toolId)
    {
        switch (toolId)
        {
            case TOOL_CUT:
            {
                // Cutting is allowed on the background and on non-text foregrounds; only an active
                // text layer is refused.
                ForegroundLayer active = canvas.backgroundIsActive() ? null : canvas.activeLayer();

                if (null != active && active.isText())
                {
                    return error(R.string.text_layer_cannot_be_cut);
                }

                return open(CutSelectFragment.class);
            }
            case TOOL_BLUR:
                return open(BlurFragment.class);
            case TOOL_GRAY:
                return open(GrayFragment.class);
            case TOOL_FILTERS:
                return open(FiltersFragment.class);
            case TOOL_ADJUST:
                return open(AdjustFragment.class);
            case TOOL_CROP:
                return open(CropFragment.class);
            case TOOL_CLONE:
            case TOOL_FLIP_H:
            case TOOL_FLIP_V:
                // A null tool class means these tools pass the same foreground checks but have no
                // fragment to open.
                return openOnForeground(canvas, null);
            case TOOL_SHADOW:
                return openOnForeground(canvas, ShadowFragment.class);
            case TOOL_PERSPECTIVE:
                return openOnForeground(canvas, PerspectiveFragment.class);
            case TOOL_BLEND:
                return openOnForeground(canvas, BlendFragment.class);
            case TOOL_TEXT:
                // Text opens without any layer check, even on an empty canvas or with the
                // background active.
                return open(TextFragment.class);
            case TOOL_REFINE:
            {
                // Refine looks at whichever layer is active, background included, and needs it to
                // be a cutout. A null layer fails as well.
                Layer active = canvas.backgroundIsActive() ? canvas.layer() : canvas.activeLayer();

                if (null == active || !active.isCutout())
                {
                    return error(R.string.select_cutout_layer_first);
                }

                return open(CutCorrectFragment.class);
            }
            case TOOL_DOUBLE_EXPOSURE:
                return openOnForeground(canvas, DoubleExposureFragment.class);
            default:
                // No tool class: the home screen does nothing with it.
                return open(null);
        }
    }

    /**
     * The index a tap selects: hitIdx (-1 = background). Tools that work on a foreground keep the
     * current index instead of selecting the background.
     */
    public static int validateLayerSelect(Canvas canvas, int toolId, int hitIdx)
    {
        // Hits below -1 or past the last foreground keep the current selection. Example: with 3
        // layers, a hitIdx of 3 returns activeIndex().
        if (hitIdx < -1 || hitIdx >= canvas.layersCount())
        {
            return canvas.activeIndex();
        }

        // Example: a tap on the background (-1) while the blur tool is open keeps the active
        // index. With TOOL_HOME or TOOL_ADJUST, the same tap selects the background.
        if (-1 == hitIdx && TOOL_HOME != toolId && TOOL_ADJUST != toolId)
        {
            return canvas.activeIndex();
        }

        return hitIdx;
    }
}
