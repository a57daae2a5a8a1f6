/*
 * Holds a float RGBA colour that is compared, hashed and turned into an Android colour int through
 * the same 8-bit rounding, so equals, hashCode and toArgb agree on which values count as one
 * colour. Channels are stored exactly as given. Nothing clamps them before toArgb, so values
 * outside 0..1 survive the constructor, setA and serialization.
 */
package us.quasatro.quasatro.Canvas;

import java.io.Serializable;

/**
 * RGBA colour with float channels in 0..1. Two colours are equal when every channel rounds to the
 * same 8-bit value.
 */
public class Color implements Serializable
{
    private float r;
    private float g;
    private float b;
    private float a;

    //===== CONSTRUCTORS ==========================
    public Color(float r, float g, float b, float a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    //===== HELPERS ===============================
    private static int to8Bit(float value)
    {
        // Rounds to the nearest step. For example 0.5 gives round(127.5) = 128, and 1.02 gives
        // 260, which only toArgb clamps back to 255.
        return Math.round(value * 255.0f);
    }

    /**
     * Android colour int of this colour, channels clamped to 0..255.
     */
    int toArgb()
    {
        return android.graphics.Color.argb(
            Math.max(0, Math.min(255, to8Bit(a))),
            Math.max(0, Math.min(255, to8Bit(r))),
            Math.max(0, Math.min(255, to8Bit(g))),
            Math.max(0, Math.min(255, to8Bit(b))));
    }

    //===== API ===================================
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (!(other instanceof Color))
        {
            return false;
        }

        Color color = (Color) other;

        // Floats that differ by less than about half of 1/255 can round alike and compare equal,
        // so equality is coarser than the stored values.
        return to8Bit(r) == to8Bit(color.r) && to8Bit(g) == to8Bit(color.g) &&
               to8Bit(b) == to8Bit(color.b) && to8Bit(a) == to8Bit(color.a);
    }

    @Override
    public int hashCode()
    {
        // Built from the same rounded channels as equals, so colours that compare equal always
        // hash alike.
        return ((to8Bit(r) * 31 + to8Bit(g)) * 31 + to8Bit(b)) * 31 + to8Bit(a);
    }

    //===== SETTERS ===============================
    public void setA(float a)
    {
        this.a = a;
    }

    //===== GETTERS ===============================
    public float getR()
    {
        return r;
    }

    public float getG()
    {
        return g;
    }

    public float getB()
    {
        return b;
    }

    public float getA()
    {
        return a;
    }
}
