/*
 * Callback for clicks on non-toggle items, with the item, its position and the previous click
 * index.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

public interface OnItemSelectedListener {
    void onToolbarItemSelected(ToolbarItem toolbarItem, int position, int selectedIndex);
}
