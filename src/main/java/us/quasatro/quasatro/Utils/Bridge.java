/*
 * Converts dp to pixels using the application's current display density.
 */
package us.quasatro.quasatro.Utils;

import us.quasatro.quasatro.General.QuasatroApplication;

/**
 * Unit conversions against the application's display metrics.
 */
public class Bridge
{
    public static float dpToPixel(float dp)
    {
        // A density of 2.0 turns 16 dp into 32 pixels; the result is not rounded.
        return dp * QuasatroApplication.get().getResources().getDisplayMetrics().density;
    }

    /**
     * Size in whole pixels of a dimension resource.
     */
    public static int dpResourceToPixel(int dimenResource)
    {
        return QuasatroApplication.get().getResources().getDimensionPixelSize(dimenResource);
    }
}
