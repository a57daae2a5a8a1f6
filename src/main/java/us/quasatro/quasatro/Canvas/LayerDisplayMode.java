/*
 * Lists the ways a single layer can be displayed, each tied to a fixed integer code that getValue
 * returns.
 */
package us.quasatro.quasatro.Canvas;

/**
 * How Renderer.renderLayer shows one layer and its mask. getValue carries each code, not
 * ordinal(). Keep the numbers fixed when reordering.
 */
public enum LayerDisplayMode
{
    standard(0),
    cut_preview(1);

    private int value;

    LayerDisplayMode(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
