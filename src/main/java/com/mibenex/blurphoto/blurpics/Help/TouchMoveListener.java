/*
 * Callback dispatchHelpStep calls for up steps, with position and moved flag.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.graphics.PointF;

public interface TouchMoveListener {
    void onTouchMove(PointF pos, boolean needsMove);
}
