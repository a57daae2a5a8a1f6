/*
 * Touch handler for type 3 items: each event sets the cell pressed and is consumed, so the view's
 * own touch handling, clicks included, does not run.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener implements View.OnTouchListener {
    final ItemViewHolder holder;

    ItemTouchListener(ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.holder.itemView.setPressed(true);
        return true;
    }
}
