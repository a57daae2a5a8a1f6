/*
 * Smooth scroller that takes its direction from the layout manager and sets its own pace.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

class ToolbarSmoothScroller extends LinearSmoothScroller {
    final ToolbarLayoutManager layoutManager;

    ToolbarSmoothScroller(ToolbarLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel, scaled by density; at 400 dpi each pixel takes 0.5 ms, so 180 px
        // takes about 90 ms.
        return 200.0f / displayMetrics.densityDpi;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // LinearLayoutManager gives the direction toward targetPosition for this horizontal
        // layout.
        return this.layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
