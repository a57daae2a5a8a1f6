/*
 * Adds gaps between the cells of a three-column grid. Every cell gets bottom spacing, and cells in
 * the first two columns also get right spacing.
 */
package com.mibenex.blurphoto.blurpics.picker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    final PhotoPickerFragment fragment;
    private int spacing;

    public GridSpacingDecoration(PhotoPickerFragment fragment, int spacing) {
        this.fragment = fragment;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // For example, adapter positions 2, 5 and 8 leave remainder 2, so they get only the bottom
        // gap.
        outRect.bottom = spacing;

        // Only the last of the three columns gets no right spacing
        if (parent.getChildAdapterPosition(view) % 3 != 2) {
            outRect.right = spacing;
        }
    }

}
