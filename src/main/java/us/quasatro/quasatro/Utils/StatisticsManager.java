/*
 * Builds analytics parameter Bundles for user events: image source and album, shares, settings
 * changes, help tutorials started or finished, tools opened, activities closed and cut options.
 * Each add method creates a local Bundle, fills it under fixed key constants and encodes booleans
 * as 1 or 0. Private helpers turn tool fragments or tutorial resource integers into fixed names,
 * so reported names don't depend on class names. All members are static and no state is kept
 * between calls.
 */
package us.quasatro.quasatro.Utils;

import android.os.Bundle;

import com.mibenex.blurphoto.blurpics.BaseFragment;
import com.mibenex.blurphoto.blurpics.Help.AdjustTutorialFragment;
import com.mibenex.blurphoto.blurpics.Help.BlurHelpFragment;
import com.mibenex.blurphoto.blurpics.Help.CutHelpFragment;
import com.mibenex.blurphoto.blurpics.Help.CutSelectHelpFragment;
import com.mibenex.blurphoto.blurpics.Help.GrayHelpFragment;
import com.mibenex.blurphoto.blurpics.Help.HelpFragment;
import com.mibenex.blurphoto.blurpics.Help.ShadowHelpFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.picker.Photo;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Tools.AdjustFragment;
import us.quasatro.quasatro.Tools.BlendFragment;
import us.quasatro.quasatro.Tools.BlurFragment;
import us.quasatro.quasatro.Tools.CropFragment;
import us.quasatro.quasatro.Tools.CutCorrectFragment;
import us.quasatro.quasatro.Tools.CutSelectFragment;
import us.quasatro.quasatro.Tools.FiltersDuoFragment;
import us.quasatro.quasatro.Tools.FiltersEffectFragment;
import us.quasatro.quasatro.Tools.FiltersFragment;
import us.quasatro.quasatro.Tools.FiltersGrayFragment;
import us.quasatro.quasatro.Tools.GrayFragment;
import us.quasatro.quasatro.Tools.PerspectiveFragment;
import us.quasatro.quasatro.Tools.ShadowFragment;
import us.quasatro.quasatro.Tools.TextFragment;

public class StatisticsManager {
    private static final String CATEGORY_APP_EXIT = "appExit";
    private static final String CATEGORY_CUT = "cut";
    private static final String CATEGORY_EXTERNAL_IMAGES = "externalImages";
    private static final String CATEGORY_FB_SHARE = "fbShare";
    private static final String CATEGORY_HELP = "help";
    private static final String CATEGORY_IMAGE_PICKER = "imagePicker";
    private static final String CATEGORY_IMAGE_SETTINGS = "settings";
    private static final String CATEGORY_SHARE = "share";
    private static final String CATEGORY_TOOL = "tool";
    private static final String EVENT_ACTIVITY_NAME = "activity";
    private static final String EVENT_CONTOUR_CLOSED = "contourClosed";
    private static final String EVENT_CUT_AUTOMATIC = "automatic";
    private static final String EVENT_CUT_ERASE = "erase";
    private static final String EVENT_CUT_PREVIEW = "preview";
    private static final String EVENT_EVENT = "event";
    /**
     * Public constants are reachable from other classes; the private ones are used only within
     * this class.
     */
    public static final String EVENT_FB_SHARED_CUT = "cut_shared_fb";
    private static final String EVENT_FORMAT = "format";
    private static final String EVENT_IMAGE_ALBUM = "imageAlbum";
    private static final String EVENT_IMAGE_SOURCE = "imageSource";
    private static final String EVENT_IS_AUTO_POPUP = "isAutoPopup";
    private static final String EVENT_IS_CUTOUT = "isCutout";
    private static final String EVENT_LOOP_COUNT = "loopCount";
    private static final String EVENT_NAME = "name";
    private static final String EVENT_SIZE = "size";
    private static final String EVENT_STATE = "state";
    private static final String EVENT_TOOL = "tool";
    private static final String EVENT_TYPE = "type";
    private static final String EVENT_VALUE = "value";
    private static final String HELP_NAME_ADJUST = "adjustColors";
    private static final String HELP_NAME_BLUR = "blur";
    private static final String HELP_NAME_CUT_CORRECT = "manualCorrections";
    private static final String HELP_NAME_CUT_SELECT = "drawContour";
    private static final String HELP_NAME_GRAY = "gray";
    private static final String HELP_NAME_SHADOW = "shadow";
    public static final String IMAGE_PICKER_ADD_FOREGROUND = "addForeground";
    public static final String IMAGE_PICKER_CHANGE_BACKGROUND = "changeBackground";
    public static final String IMAGE_PICKER_INITIAL = "initial";
    public static final String PARAM_ASK_FOR_SESSION = "askForResetSession";
    public static final String PARAM_BRUSH_CIRCLE = "brushCircle";
    /**
     * Same text as HELP_NAME_CUT_SELECT, but used as the type value in addCutSelectParamEvent, not
     * as a help name.
     */
    private static final String PARAM_CUT_DRAW_CONTOUR = "drawContour";
    private static final String PARAM_CUT_MANUAL_CORRECTION = "manualCorrection";
    public static final String PARAM_EXPORT_SIZE = "exportSize";
    private static final String PARAM_HELP_FINISHED = "finished";
    private static final String PARAM_HELP_STARTED = "started";
    public static final String PARAM_IMAGE_SIZE = "imageSize";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_MAGNIFIER_STATE = "magnifierState";
    public static final String PARAM_MORE = "more";
    public static final String PARAM_SAVE_CAMERA_PHOTOS = "saveCameraPhotos";
    public static final String PARAM_SAVE_CUT = "saveCut";
    public static final String PARAM_SAVE_IMAGE = "saveImage";
    /**
     * Report names for tools; getToolName maps several fragments onto one name, such as both cut
     * fragments onto Cut.
     */
    private static final String TOOL_ADJUST = "Adjust Colors";
    private static final String TOOL_BLUR = "Blur";
    private static final String TOOL_CROP = "Crop";
    private static final String TOOL_CUT = "Cut";
    private static final String TOOL_FILTER_DOU = "Duo Filters";
    private static final String TOOL_FILTER_EFFECT = "Effect Filters";
    private static final String TOOL_FILTER_GRAY = "Gray Filters";
    private static final String TOOL_GRAY = "Gray";
    private static final String TOOL_OPACITY = "Opacity";
    private static final String TOOL_PERSPECTIVE = "Perspective";
    private static final String TOOL_SHADOW = "Shadow";
    private static final String TOOL_SMOOTH = "Smooth";
    private static final String TOOL_TEXT = "Text";

    public static void initParams() {
    }

    /**
     * The album is the localized Facebook string when source equals it. Otherwise, if the photo
     * source splits on "/" into at least three segments, it is the first and third joined with no
     * separator: "a/b/c/d" gives "ac" and "/x/y" gives "y". Anything else gives the localized
     * Packs string.
     */
    public static void addPackFbPhotoEvent(Photo photo, String source) {
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_IMAGE_SOURCE, source);
        // String.split drops trailing empty segments, so "a/b/" gives two segments and falls to
        // the Packs case.
        String[] segments = photo.getSource().split("/");
        if (source.equals(QuasatroApplication.get().getString(R.string.Facebook))) {
            bundle.putString(EVENT_IMAGE_ALBUM, QuasatroApplication.get().getString(R.string.Facebook));
        } else if (segments.length >= 3) {
            bundle.putString(EVENT_IMAGE_ALBUM, segments[0] + segments[2]);
        } else {
            bundle.putString(EVENT_IMAGE_ALBUM, QuasatroApplication.get().getString(R.string.Packs));
        }
    }

    public static void addImageSourceEvent(String path, String source) {
        // A plain substring match: any path containing the pix_dir_name string anywhere counts as
        // a cutout.
        int isCutout = path.contains(QuasatroApplication.get().getResources().getString(R.string.pix_dir_name)) ? 1 : 0;
        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_IS_CUTOUT, isCutout);
        bundle.putString(EVENT_STATE, source);
    }

    public static void addImageShareEvent(String name, Image image) {
        // The export format is the stored int preference, or 0 when never set.
        int format = PrefWrapper.get("key_export_image_format", 0);
        // A pixel count: the product is taken before the cast to int, and a null image reports 0.
        int size = image != null ? (int) (image.width() * image.height()) : 0;
        // Substitutes "." so the name entry is never null.
        if (name == null) {
            name = ".";
        }
        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_FORMAT, format);
        bundle.putString(EVENT_NAME, name);
        bundle.putInt(EVENT_SIZE, size);
    }

    public static void addFbShareEvent(String name) {
        // The argument itself is the key, with value 1; e.g. EVENT_FB_SHARED_CUT gives
        // {"cut_shared_fb": 1}.
        new Bundle().putInt(name, 1);
    }

    public static void addSettingsEvent(int val, String settingName) {
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME, settingName);
        bundle.putInt(EVENT_VALUE, val);
    }

    /**
     * Stored under the same int value key as addSettingsEvent, true as 1 and false as 0, so both
     * kinds of setting share one format.
     */
    public static void addSettingsBoolEvent(boolean val, String settingName) {
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME, settingName);
        bundle.putInt(EVENT_VALUE, val ? 1 : 0);
    }

    /**
     * tutorial is compared against the tutorial_* integer resources, not a resource id. A value
     * matching none of them gives an empty tool name.
     */
    public static void addHelpStartedEvent(int tutorial, boolean isAutoPopup) {
        String name = getHelpToolName(tutorial);
        int value = isAutoPopup ? 1 : 0;
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TOOL, name);
        bundle.putString(EVENT_EVENT, PARAM_HELP_STARTED);
        bundle.putInt(EVENT_IS_AUTO_POPUP, value);
    }

    /**
     * The tool name comes from the fragment class through getTutorialName; the event "finished"
     * pairs with the "started" entry of addHelpStartedEvent.
     */
    public static void addHelpLoopEvent(HelpFragment fragment, int loop) {
        String toolName = getTutorialName(fragment);
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TOOL, toolName);
        bundle.putInt(EVENT_LOOP_COUNT, loop);
        bundle.putString(EVENT_EVENT, PARAM_HELP_FINISHED);
    }

    public static void addToolNameEvent(BaseFragment fragment) {
        // getToolName reports a null or unlisted fragment as "Adjust Colors".
        String toolName = getToolName(fragment);
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME, toolName);
    }

    public static void addActivityCloseEvent(Class activityClass) {
        // Only the simple name is kept, so same-named classes in different packages report alike.
        String className = activityClass.getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_ACTIVITY_NAME, className);
    }

    public static void addCutSelectParamEvent(boolean isClosed) {
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TYPE, PARAM_CUT_DRAW_CONTOUR);
        bundle.putInt(EVENT_CONTOUR_CLOSED, isClosed ? 1 : 0);
    }

    /**
     * Each flag becomes its own 1/0 entry, with the type fixed to "manualCorrection".
     */
    public static void addCutCorrectEvent(boolean isErase, boolean isAutomatic, boolean isPreview) {
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TYPE, PARAM_CUT_MANUAL_CORRECTION);
        bundle.putInt(EVENT_CUT_ERASE, isErase ? 1 : 0);
        bundle.putInt(EVENT_CUT_AUTOMATIC, isAutomatic ? 1 : 0);
        bundle.putInt(EVENT_CUT_PREVIEW, isPreview ? 1 : 0);
    }

    /**
     * The first matching instanceof wins, so a fragment that subclasses two listed types takes the
     * earlier name. FiltersFragment and FiltersEffectFragment both map to Effect Filters. A null
     * or unlisted fragment falls through to Adjust Colors, so it can't be told apart from
     * AdjustFragment.
     */
    private static String getToolName(BaseFragment fragment) {
        if (fragment instanceof AdjustFragment) {
            return TOOL_ADJUST;
        }
        if (fragment instanceof BlurFragment) {
            return TOOL_BLUR;
        }
        if (fragment instanceof CropFragment) {
            return TOOL_CROP;
        }
        if (fragment instanceof CutCorrectFragment) {
            return TOOL_CUT;
        }
        if (fragment instanceof CutSelectFragment) {
            return TOOL_CUT;
        }
        if (fragment instanceof FiltersFragment) {
            return TOOL_FILTER_EFFECT;
        }
        if (fragment instanceof FiltersEffectFragment) {
            return TOOL_FILTER_EFFECT;
        }
        if (fragment instanceof FiltersDuoFragment) {
            return TOOL_FILTER_DOU;
        }
        if (fragment instanceof FiltersGrayFragment) {
            return TOOL_FILTER_GRAY;
        }
        if (fragment instanceof GrayFragment) {
            return TOOL_GRAY;
        }
        if (fragment instanceof BlendFragment) {
            return TOOL_OPACITY;
        }
        if (fragment instanceof PerspectiveFragment) {
            return TOOL_PERSPECTIVE;
        }
        if (fragment instanceof ShadowFragment) {
            return TOOL_SHADOW;
        }
        if (fragment instanceof TextFragment) {
            return TOOL_TEXT;
        }
        return TOOL_ADJUST;
    }

    /**
     * Compares the value against each tutorial_* integer resource in turn, reading it again from
     * Resources each time. If two resources share a value, the earlier branch wins; e.g. equal
     * cut_select and blur values report drawContour.
     */
    private static String getHelpToolName(int tutorialRes) {
        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_cut_select) == tutorialRes) {
            return HELP_NAME_CUT_SELECT;
        }
        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_cut_correct) == tutorialRes) {
            return HELP_NAME_CUT_CORRECT;
        }
        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_blur) == tutorialRes) {
            return HELP_NAME_BLUR;
        }
        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_gray) == tutorialRes) {
            return HELP_NAME_GRAY;
        }
        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_adjust) == tutorialRes) {
            return HELP_NAME_ADJUST;
        }
        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_shadow) == tutorialRes) {
            return HELP_NAME_SHADOW;
        }
        return "";
    }

    /**
     * CutSelectHelpFragment is tested before CutHelpFragment. Any null or unlisted fragment is reported
     * as "drawContour".
     */
    private static String getTutorialName(HelpFragment fragment) {
        // Returns the same HELP_NAME constants as getHelpToolName, so the fragment path and the
        // resource path report through one set of names.
        if (fragment instanceof CutSelectHelpFragment) {
            return HELP_NAME_CUT_SELECT;
        }
        if (fragment instanceof CutHelpFragment) {
            return HELP_NAME_CUT_CORRECT;
        }
        if (fragment instanceof BlurHelpFragment) {
            return HELP_NAME_BLUR;
        }
        if (fragment instanceof GrayHelpFragment) {
            return HELP_NAME_GRAY;
        }
        if (fragment instanceof AdjustTutorialFragment) {
            return HELP_NAME_ADJUST;
        }
        if (fragment instanceof ShadowHelpFragment) {
            return HELP_NAME_SHADOW;
        }
        return HELP_NAME_CUT_SELECT;
    }
}
