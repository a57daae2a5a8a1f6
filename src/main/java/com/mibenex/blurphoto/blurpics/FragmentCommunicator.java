/*
 * The contract the host activity implements for its fragments. It covers navigation with a history
 * mode and an optional bundle, status bar color, background, photo picking, titles, highlights,
 * canvas updates, layer display and the rect that canvases are fitted to.
 */
package com.mibenex.blurphoto.blurpics;

import android.app.Fragment;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.mibenex.blurphoto.blurpics.Utils.Highlight.HighlightStep;

import java.util.ArrayList;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;

public interface FragmentCommunicator {

    int navigate(BaseFragment fragment, final HistoryMode mode, Bundle bundle);

    /**
     * The value is a color resource id, as returned by getStatusBarColor.
     */
    void setStatusBarColor(int colorId);

    void setCanvasBackground(Drawable background);

    void pickPhoto(final PhotoSource from, ResultCallback callback);

    void setTitle(String title);

    void setHighlights(ArrayList<HighlightStep>highlights, String key);

    int getToolIndex();

    void updateCanvas(Canvas canvas);

    void displayLayer(Layer layer, Image image, LayerDisplayMode mode);

    boolean isTopFragment(Fragment fragment);

    RectF getCanvasRect();

}
