/*
 * Builds a swatch toolbar from a fixed ARGB palette and turns a tapped swatch back into its
 * palette colour. The constructor converts each entry into a Color with float channels from 0 to 1
 * for display, in palette order, so a toolbar position indexes PALETTE directly. The toolbar
 * reports taps to this object, which forwards the int colour to the listener set last.
 */
package us.quasatro.quasatro.Utils;

import android.content.Context;
import android.util.AttributeSet;

import com.mibenex.blurphoto.blurpics.Toolbars.BlurPhotoColorToolbar;
import com.mibenex.blurphoto.blurpics.Toolbars.ColorItem;
import com.mibenex.blurphoto.blurpics.Toolbars.OnItemSelectedListener;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Color;

/**
 * Colour bar of the text colour tool: a fixed palette of swatches. Picking one reports its opaque
 * ARGB colour to the listener.
 */
public class TextColorToobar extends BlurPhotoColorToolbar implements OnItemSelectedListener
{
    /**
     * Every entry has alpha FF; the display colour is rebuilt from red, green and blue alone, with
     * alpha 1.
     */
    private static final int[] PALETTE = new int[] {
            0xFFFFFFFF, 0xFFC2C2C2, 0xFF7F7F7F, 0xFF000000,
            0xFFE53935, 0xFFFF7043, 0xFFFFA000, 0xFFFFEB3B,
            0xFF8BC34A, 0xFF43A047, 0xFF26A69A, 0xFF29B6F6,
            0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFEC407A,
            0xFF795548, 0xFFF5DEB3
    };

    private OnColorChangedListener colorChangeListener;

    public interface OnColorChangedListener
    {
        void updateColor(int argb);
    }

    //===== CONSTRUCTORS ==========================
    public TextColorToobar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        List<ToolbarItem> items = new ArrayList<>();

        // Order matters: the item at position n must be built from PALETTE[n] for
        // onToolbarItemSelected to return the right colour.
        for (int argb : PALETTE)
        {
            // Each channel is divided by 255, e.g. 0xFFFF7043 gives red 1.0, green about 0.44,
            // blue about 0.26.
            items.add(new ColorItem(new Color(android.graphics.Color.red(argb) / 255f,
                    android.graphics.Color.green(argb) / 255f,
                    android.graphics.Color.blue(argb) / 255f, 1f)));
        }

        // No swatch is selected at first: the text keeps its colour until one is picked.
        loadItems(items, -1, null, true);
        setClickListener(this);
    }

    //===== API ===================================
    public void setColorChangeListener(OnColorChangedListener listener)
    {
        colorChangeListener = listener;
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem toolbarItem, int position, int selectedIndex)
    {
        // Taps made before a listener is set are dropped.
        if (null != colorChangeListener)
        {
            // The colour is chosen by position; selectedIndex is not used.
            colorChangeListener.updateColor(PALETTE[position]);
        }
    }
}
