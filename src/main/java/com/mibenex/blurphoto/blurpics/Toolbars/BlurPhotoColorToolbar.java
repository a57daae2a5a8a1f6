/*
 * Toolbar of round color swatches. loadItems installs a ColorAdapter before the shared setup, and
 * createColorDrawable builds the oval each ColorViewHolder shows, with cells at least the
 * filters-toolbar width.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import com.mibenex.blurphoto.blurpics.R;

import java.util.List;

import us.quasatro.quasatro.Canvas.Color;
import us.quasatro.quasatro.General.QuasatroApplication;

public class BlurPhotoColorToolbar extends BaseToolbar {
    public BlurPhotoColorToolbar(Context context) {
        super(context);
    }

    public BlurPhotoColorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurPhotoColorToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Channels are scaled by 255 and truncated, so 0.5 becomes 127; alpha is always 0xFF, and the
     * oval is square at the color item width.
     */
    public static ShapeDrawable createColorDrawable(Color color) {
        ShapeDrawable colorDrawable = new ShapeDrawable(new OvalShape());
        int colorItemWidth = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_color_item);
        colorDrawable.setIntrinsicHeight(colorItemWidth);
        colorDrawable.setIntrinsicWidth(colorItemWidth);
        colorDrawable.getPaint().setColor(android.graphics.Color.argb(0xFF, (int) (color.getR() * 255), (int) (color.getG() * 255), (int) (color.getB() * 255)));
        return colorDrawable;
    }

    @Override
    public void loadItems(List<ToolbarItem> items, int selected, String prefKey, boolean autoScroll) {
        // Must exist before super.loadItems, which selects on it and attaches it.
        this.adapter = new ColorAdapter(this, items, selected);
        super.loadItems(items, selected, prefKey, autoScroll);
    }

    @Override
    protected int getItemWidth() {
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
    }
}
