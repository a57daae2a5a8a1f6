/*
 * Callback that dispatchHelpStep calls with the position of each move step.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.graphics.PointF;

public interface TapListener {
    void onTap(PointF pos);
}
