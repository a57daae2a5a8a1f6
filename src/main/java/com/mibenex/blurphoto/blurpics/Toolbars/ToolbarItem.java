/*
 * Base entry of every toolbar: a label, a type and a value. The type picks bind and click behavior
 * in ItemViewHolder and ItemClickListener: 0 single select, 2 toggle, 3 held pressed.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

public class ToolbarItem {
    protected int type;
    protected String label;
    protected int value;

    public ToolbarItem(String label, int type, int value) {
        this.label = label;
        this.type = type;
        this.value = value;
    }

    public String getLabel() {
        return this.label;
    }

    public int getType() {
        return this.type;
    }

    public int getValue() {
        return this.value;
    }
}
