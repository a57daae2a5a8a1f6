/*
 * Callback for type 2 items, with the item and its new selected state.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

public interface OnItemToggledListener {
    void onToolbarItemToggled(ToolbarItem toolbarItem, boolean selected);
}
