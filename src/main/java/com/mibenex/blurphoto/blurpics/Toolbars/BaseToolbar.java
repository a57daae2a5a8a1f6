/*
 * Horizontal RecyclerView strip shared by the toolbar subclasses. Each subclass assigns its own
 * ItemAdapter to adapter and then calls loadItems here, which builds a ToolbarLayoutManager,
 * restores scroll and selection saved under prefKey, and attaches the adapter. Holders read
 * itemWidth while binding, and ItemClickListener reads the listeners, prefKey and autoScroll and
 * rewrites selectedIndex, so these fields are state shared across the package.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.PrefWrapper;

public class BaseToolbar extends RecyclerView {
    protected ItemAdapter adapter;
    protected int itemWidth;
    protected OnItemSelectedListener clickListener;
    protected OnItemToggledListener toggleListener;
    protected String prefKey;
    protected boolean autoScroll;
    /**
     * Position of the last click; the selection listener receives it before ItemClickListener
     * overwrites it.
     */
    protected int selectedIndex;

    public BaseToolbar(Context context) {
        super(context);
    }

    public BaseToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Splits the screen width evenly among the items but never below getItemWidth; e.g. 1080 px
     * and 6 items give 180 px, raised to the minimum if that is larger.
     */
    private void updateItemSize() {
        if (this.adapter != null && this.adapter.getItemCount() != 0) {
            this.itemWidth = QuasatroApplication.get().getResources().getDisplayMetrics().widthPixels / this.adapter.getItemCount();
            if (this.itemWidth < getItemWidth()) {
                this.itemWidth = getItemWidth();
            }
            // Holders apply itemWidth only when they bind, so every cell must rebind.
            this.adapter.notifyDataSetChanged();
        }
    }

    public void loadItems(List<ToolbarItem> items, int selected, String prefKey, boolean autoScroll) {
        this.prefKey = prefKey;
        this.autoScroll = autoScroll;
        ToolbarLayoutManager linearLayoutManager = new ToolbarLayoutManager(getContext());
        linearLayoutManager.setAutoMeasureEnabled(true);
        linearLayoutManager.scrollToPosition(prefKey != null ? PrefWrapper.get(prefKey + "_ext_visible", 0) : 0);
        setLayoutManager(linearLayoutManager);
        // The stored selection is read only when the caller passes -1 and a key exists; an
        // explicit index always wins.
        this.selectedIndex = prefKey != null && -1 == selected ? PrefWrapper.get(prefKey + "_ext_selected", -1) : selected;
        if (this.selectedIndex != -1) {
            this.adapter.setSelectedPosition(this.selectedIndex);
        }
        setAdapter(this.adapter);
        updateItemSize();
    }

    /**
     * Minimum cell width; 0 here, so the even split stands as computed.
     */
    protected int getItemWidth() {
        return 0;
    }

    public int getSelectedItem() {
        return this.adapter.getSelectedPosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateItemSize();
    }

    public void setClickListener(OnItemSelectedListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedItem(int position) {
        if (this.adapter != null) {
            this.adapter.setSelectedPosition(position);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setToggleListener(OnItemToggledListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Scrolls the strip so the item at position is shown; before loadItems it does nothing.
     */
    public void scrollToItem(int position) {
        if (getLayoutManager() != null) {
            getLayoutManager().scrollToPosition(position);
        }
    }
}
