/*
 * Lists canvas display modes, each carrying an integer code from 0 to 4 in declaration order, read
 * through getValue.
 */
package us.quasatro.quasatro.Canvas;

public enum CanvasDisplayMode
{
    standard(0),
    standard_without_background(1),
    standard_3D(2),
    layer_alphas(3),
    layer_indices(4);

    private int value;

    CanvasDisplayMode(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
