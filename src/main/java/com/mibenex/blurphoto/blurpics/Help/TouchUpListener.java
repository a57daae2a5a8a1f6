/*
 * Optional callback; dispatchHelpStep calls it for cancel steps only when set.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.graphics.PointF;

public interface TouchUpListener {
    void onTouchUp(PointF pos, boolean needsMove);
}
