/*
 * Base for screens that edit the shared application canvas. On view creation, subclasses bind
 * their canvases from the application's canvas, the overlay is given its owner, and the bottom
 * toolbar is filled from overridable hooks. The toolbars are shown, the canvases are fitted to the
 * host's canvas rect and the canvas is redrawn whenever the fragment resumes, becomes top or gets
 * a layout change. Pausing hides the overlay and the toolbars. The overlay comes back after a
 * delay through ShowOverlayTask. A tap changes the active layer only in subclasses that implement
 * ActiveChangeListener.
 */
package com.mibenex.blurphoto.blurpics;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.Layers.BlurPhotoCanvasOverlay;
import com.mibenex.blurphoto.blurpics.Main.HomeFragment;
import com.mibenex.blurphoto.blurpics.Toolbars.BaseToolbar;
import com.mibenex.blurphoto.blurpics.Toolbars.OnItemSelectedListener;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction.OnTap1Listener;
import us.quasatro.quasatro.General.Validator;
import us.quasatro.quasatro.Utils.Popper;

public abstract class CanvasFragment extends BaseFragment implements OnItemSelectedListener, OnTap1Listener {
    /**
     * Set by subclasses in initCanvases. redraw hands this canvas to the host.
     */
    public Canvas quasatroCanvas;
    /**
     * An optional second canvas kept in step with quasatroCanvas. When it is non-null, it gets the
     * same transform and the same active layer.
     */
    protected Canvas constCanvas;
    protected BaseToolbar quasatroToolbar;
    protected BlurPhotoCanvasOverlay canvasOverlay;
    /**
     * On each resume its pending posts are cleared before it is replaced, so only the latest
     * delayed overlay show remains.
     */
    protected Handler showHandler;

    protected abstract void initCanvases(Canvas canvas);

    /**
     * The default supplies no items; subclasses override it.
     */
    protected List<ToolbarItem> getToolbarItems(final Context context) {
        return null;
    }

    protected abstract int getToolID();

    /**
     * The class's simple name is the default key. FilterFragment returns null instead.
     */
    protected String getToolbarCustomKey() {
        return this.getClass().getSimpleName();
    }

    protected int getToolbarSelectedItem() {
        return -1;
    }

    protected boolean getToolbarAutoScroll() {
        return false;
    }

    @Override
    public Drawable getCanvasBackground() {
        // A cutout layer gets a checkerboard drawable so its transparent areas stay visible. Every
        // other case, including no canvas or no layer, gets plain black.
        if (quasatroCanvas != null && quasatroCanvas.layer() != null && quasatroCanvas.layer().isCutout())
            return ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
        return new ColorDrawable(Color.BLACK);
    }

    protected void hideToolbars(Popper.ToolbarAnimationListener listener) {
        popper.hide(listener);
    }

    protected void showToolbars() {
        // The isTop check also ensures that communicator is non-null for getCanvasRect and redraw.
        if (isTop()) {
            popper.show(0, 0, null);
            canvasOverlay.updateHistoryButtons();
            canvasOverlay.invalidate();

            quasatroCanvas.transformToRect(-1, communicator.getCanvasRect(), true);
            if (constCanvas != null) {
                constCanvas.transformToRect(-1, communicator.getCanvasRect(), true);
            }
            redraw();
        }
    }

    /**
     * Builds the fragment by reflection, so the class needs a public no-argument constructor. Any
     * failure, including a class that is not a CanvasFragment, returns null, and callers must
     * expect that.
     */
    public static CanvasFragment newInstance(Class c) {
        CanvasFragment fragment;
        try {
            fragment = (CanvasFragment)c.getConstructor().newInstance();
            fragment.setEnterFadeIn();
            fragment.setExitFadeOut();
        }
        catch (Exception e) {
            fragment = null;
        }
        return fragment;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int animId) {
        // Shows or hides the popper at the same time as the transition. The base class then picks
        // the animator.
        if (enter) {
            popper.show(0, 0, null);
        } else {
            popper.hide(null);
        }
        return super.onCreateAnimator(transit, enter, animId);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Subclasses bind their canvases before the overlay and toolbar are wired.
        initCanvases(QuasatroApplication.get().getCanvas());

        // The layout must contain this overlay. onFragmentPause and ShowOverlayTask use it without
        // a null check.
        canvasOverlay = view.findViewById(R.id.canvas_overlay);
        canvasOverlay.setOwner(this);

        quasatroToolbar = view.findViewById(R.id.quasatro_toolbar);
        if (quasatroToolbar != null) {
            quasatroToolbar.loadItems(getToolbarItems(getActivity()), getToolbarSelectedItem(), getToolbarCustomKey(), getToolbarAutoScroll());
            quasatroToolbar.setClickListener(this);
        }

        return view;
    }

    @Override
    public void onLayoutChanged(RectF layoutRect) {
        super.onLayoutChanged(layoutRect);

        showToolbars();
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int selectedIndex) {}

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        canvasOverlay.setVisibility(View.INVISIBLE);
        hideToolbars(null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        showToolbars();
        // For example, with an animationTime of 300 ms the overlay reappears after 600 ms, but
        // only if this fragment is still top by then.
        if (showHandler != null) showHandler.removeCallbacksAndMessages(null);
        showHandler = new Handler();
        showHandler.postDelayed(new ShowOverlayTask(this), QuasatroApplication.get().animationTime() * 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        showToolbars();
    }

    /**
     * Does nothing while detached.
     */
    public void redraw() {
        if (communicator != null) communicator.updateCanvas(quasatroCanvas);
    }

    @Override
    public void onTap1(PointF point) {
        if (this instanceof ActiveChangeListener) {
            int currentIndex = quasatroCanvas.activeIndex();
            int nextIndex = Validator.validateLayerSelect(quasatroCanvas, getToolID(), Renderer.layerAtPoint(quasatroCanvas, point));
            if (nextIndex != currentIndex) {
                quasatroCanvas.setActiveIndex(nextIndex, (this instanceof HomeFragment));
                if (constCanvas != null) constCanvas.setActiveIndex(nextIndex, (this instanceof HomeFragment));
            }
            ((ActiveChangeListener)(this)).onActiveChanged(nextIndex, currentIndex);
        }
    }
}
