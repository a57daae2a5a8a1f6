/*
 * Lists pixel formats with integer codes 0 to 3 in declaration order, exposed by getValue.
 */
package us.quasatro.quasatro.Canvas;

public enum EaglePixelFormat
{
    ALPHA8(0),
    ALPHA32F(1),
    RGBA8(2),
    RGB8(3);

    private int value;

    EaglePixelFormat(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
