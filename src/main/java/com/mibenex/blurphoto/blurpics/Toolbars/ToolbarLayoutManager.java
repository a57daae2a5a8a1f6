/*
 * Horizontal linear layout for the toolbars whose smooth scrolls run through ToolbarSmoothScroller
 * at a fixed per-pixel pace; RecyclerView.smoothScrollToPosition calls from ItemClickListener end
 * up here.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ToolbarLayoutManager extends LinearLayoutManager {
    /**
     * Horizontal, not reversed.
     */
    public ToolbarLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        ToolbarSmoothScroller smoothScroller = new ToolbarSmoothScroller(this, recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
