/*
 * Toolbar entry carrying only a color; label is empty and type and value are 0, so it takes part
 * in single selection.
 */
package com.mibenex.blurphoto.blurpics.Toolbars;

import us.quasatro.quasatro.Canvas.Color;

public class ColorItem extends ToolbarItem {
    private Color color;

    public ColorItem(Color color) {
        super("", 0, 0);
        this.color = color;
    }

    public Color getColor() {
        return this.color;
    }
}
