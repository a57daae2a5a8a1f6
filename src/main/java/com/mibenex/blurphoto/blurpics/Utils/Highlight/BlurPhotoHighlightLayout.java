/*
 * Runs a one-time guided walkthrough over this layout's children. It blurs a snapshot of the
 * screen, draws one target view sharp on top with an arrow and prompt, and shows the result in an
 * overlay image. showSteps posts a HighlightStartTask that fills steps and initialSteps, then each
 * dispatchDraw handles steps.get(stepIndex), while HighlightTouchListener advances stepIndex on
 * each tap and removes the overlay after the last step. The prefKey flag is set when the
 * walkthrough ends or fails, and it keeps showSteps from starting the walkthrough again.
 */
package com.mibenex.blurphoto.blurpics.Utils.Highlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.PrefWrapper;

public class BlurPhotoHighlightLayout extends RelativeLayout {
    /**
     * Overlay image found by captureBackground; a null drawable tells dispatchDraw that a
     * RecyclerView step still needs drawing.
     */
    ImageView annotationView;
    ArrayList<HighlightStep> steps;
    /**
     * Untouched copies that onSizeChanged uses to rebuild steps, because resetViewState zeroes
     * menuId and resets scrollPosition on the live steps.
     */
    ArrayList<HighlightStep> initialSteps;
    int stepIndex = 0;
    /**
     * Blurred full-size snapshot; null means the next draw must capture and blur a new one.
     */
    private Bitmap blurredBackground;

    private Point highlightAnchor;
    private int arrowDirX;
    private int arrowDirY;
    String prefKey;

    public BlurPhotoHighlightLayout(Context context) {
        super(context);
    }

    public BlurPhotoHighlightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurPhotoHighlightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int findMatchingChild(RecyclerView recyclerView, String label) {

        // Returns -1 when no attached child holds text equal to label. It also returns -1 when any
        // child visited up to and including the match has an img_parent whose image has not
        // loaded, so the step is retried on a later draw.
        if (recyclerView == null || recyclerView.getChildCount() == 0) return -1;

        int matchingIndex = -1;
        // The loop is bounded by the adapter's item count, but getChildAt only reaches attached
        // children; once i passes them without a match, the null check returns -1.
        for (int i = 0; matchingIndex == -1 && i < recyclerView.getAdapter().getItemCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) return -1;
            TextView textView = child.findViewById(steps.get(stepIndex).getTextId());
            if (textView.getText().equals(label)) {
                matchingIndex = i;
            }
            ImageView parentImage = child.findViewById(R.id.img_parent);
            if (parentImage != null && parentImage.getDrawable() == null) {
                return -1;
            }
        }

        return matchingIndex;
    }

    static int advanceStep(BlurPhotoHighlightLayout highlight) {
        return ++highlight.stepIndex;
    }

    private Bitmap blurBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Example with a ratio of 4: a 1080 x 1920 capture is blurred at 270 x 480 and then scaled
        // back up, so the radius of 20 spreads over about 80 screen pixels.
        int downSampleRatio = getResources().getInteger(R.integer.blur_highlight_div);
        Bitmap result = Bitmap.createBitmap(width / downSampleRatio, height / downSampleRatio, Bitmap.Config.ARGB_8888);
        source = Bitmap.createScaledBitmap(source, width / downSampleRatio, height / downSampleRatio, true);
        RenderScript rs = RenderScript.create(QuasatroApplication.get());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, source);
        Allocation tmpOut = Allocation.createFromBitmap(rs, result);
        theIntrinsic.setRadius(20f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blurred pixels are copied back into the downscaled source, and that source becomes
        // the result, so the separately allocated output bitmap is recycled.
        tmpOut.copyTo(source);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        result.recycle();
        result = source;
        result = Bitmap.createScaledBitmap(result, width, height, true);
        return result;
    }

    final void resetHighlight() {
        stepIndex = 0;
        // Recycling the snapshot makes the next dispatchDraw capture and blur the screen again.
        if (blurredBackground != null) {
            blurredBackground.recycle();
            blurredBackground = null;
        }
        invalidate();
    }

    private void drawViewHighlight(Canvas canvas, View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap cachedViewBitmap = view.getDrawingCache();

        Rect viewRect = new Rect();
		view.getGlobalVisibleRect(viewRect);

        Rect parentViewRect = new Rect();
        getGlobalVisibleRect(parentViewRect);

        Rect windowViewRect = new Rect(
                viewRect.left - parentViewRect.left,
                viewRect.top - parentViewRect.top,
                viewRect.right - parentViewRect.left,
                viewRect.bottom - parentViewRect.top
        );

        // A direction of 1 means the view's centre lies in the left or top half. For example, on a
        // 1080 x 1920 layout a view centred at (200, 1500) gives arrowDirX 1 and arrowDirY -1, so
        // the anchor sits on the view's top edge.
        arrowDirX = windowViewRect.centerX() < getWidth() / 2 ? 1 : -1;
        arrowDirY = windowViewRect.centerY() < getHeight() / 2 ? 1 : -1;

        highlightAnchor = new Point(
                windowViewRect.centerX(),
                1 == arrowDirY
                        ? windowViewRect.bottom // Arrow below and point up
                        : windowViewRect.top); // Arrow above and point down

        // The view's own cached bitmap is painted unblurred over the blurred copy, at the view's
        // position relative to this layout.
        canvas.drawBitmap(cachedViewBitmap, null, windowViewRect, null);
    }

    private void drawStep(View targetView) {
        if (blurredBackground == null) {
            captureBackground(null);
        }

        // Drawing on a copy keeps blurredBackground free of this step's highlight, so later steps
        // start from the plain blur.
        Bitmap overlay = Bitmap.createBitmap(blurredBackground, 0, 0, blurredBackground.getWidth(), blurredBackground.getHeight());
        Canvas canvas = new Canvas(overlay);

        drawViewHighlight(canvas, targetView);

        // The prompt below is drawn onto the same bitmap after it is handed to annotationView.
        // drawViewHighlight must run first because it sets highlightAnchor and both arrow
        // directions.
        annotationView.setImageBitmap(overlay);

        String prompt = steps.get(stepIndex).getPrompt();
        if (prompt != null) {
            HighlightRenderer.drawHighlight(canvas, highlightAnchor, prompt, arrowDirY, arrowDirX);
        }
    }

    private void resetViewState() {
        // A nonzero menuId is zeroed after the menu expands, so each step copy expands its menu
        // only once.
        if (steps.get(stepIndex).getMenuId() != 0) {
            FloatingActionsMenu menu = findViewById(steps.get(stepIndex).getMenuId());
            if (menu != null) {
                menu.expand();
                steps.get(stepIndex).setMenuId(0);

            }
        }
        if (steps.get(stepIndex).getScrollPosition() != -1) {
            // If this RecyclerView is not found the next call throws, and the catch in
            // dispatchDraw then ends the walkthrough.
            RecyclerView recyclerView = findViewById(steps.get(stepIndex).getRecyclerId());
            recyclerView.scrollToPosition(steps.get(stepIndex).getScrollPosition());
            steps.get(stepIndex).setScrollPosition(-1);// we set to -1 as the position is restored
        }
    }

    private void captureBackground(View excludeView) {
        if (blurredBackground == null) {
            blurredBackground = Bitmap.createBitmap(
                    getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // super.dispatchDraw paints only the children, so the step logic in this class's own
            // dispatchDraw does not run again.
            super.dispatchDraw(new Canvas(blurredBackground));
            // The given view is painted from its own bitmap over the capture before the blur, so
            // it is blurred along with everything else.
            if (excludeView != null) drawViewOntoCache(excludeView);
            blurredBackground = blurBitmap(blurredBackground);
            // Inflating into this layout adds the overlay as its last child, so the overlay draws
            // above the existing children.
            inflate(getContext(), R.layout.view_highlight_overlay, this);
            annotationView = findViewById(R.id.annotation_container);
            annotationView.setOnTouchListener(createTouchListener());
            fadeInOverlay();
        }
    }

    private void fadeInOverlay() {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(700);
        annotationView.startAnimation(animation);
    }

    private void drawViewOntoCache(View excludeView) {
        Bitmap cachedViewBitmap;

		// Grab a bitmap of this view alone
        if (excludeView instanceof TextureView) {
            cachedViewBitmap = ((TextureView) excludeView).getBitmap();
        } else {
            excludeView.setDrawingCacheEnabled(true);
            cachedViewBitmap = excludeView.getDrawingCache();
        }

        Canvas canvas = new Canvas(blurredBackground);

        // Look up where the view lies on the screen
        Rect viewGlobal = new Rect();
        excludeView.getGlobalVisibleRect(viewGlobal);

        // Look up where this layout lies on the screen
        Rect parentViewGlobal = new Rect();
        getGlobalVisibleRect(parentViewGlobal);

        // Convert view coordinates into the window's local coordinates
        Rect viewInWindow = new Rect(
                viewGlobal.left - parentViewGlobal.left,
                viewGlobal.top - parentViewGlobal.top,
                viewGlobal.right - parentViewGlobal.left,
                viewGlobal.bottom - parentViewGlobal.top
        );

        canvas.drawBitmap(cachedViewBitmap, null, viewInWindow, null);
    }

	final void fadeOutOverlay() {
        annotationView.clearAnimation();
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(700);
        animation.setFillAfter(true);
        annotationView.startAnimation(animation);
    }

    private View.OnTouchListener createTouchListener() {
        return new HighlightTouchListener( this);
    }

    public void showSteps(ArrayList<HighlightStep> steps, String prefKey) {
        // Nothing happens once the flag is true. Otherwise the start is delayed by twice the app's
        // animation time, and the no-argument Handler needs the calling thread to have a Looper.
        if(!PrefWrapper.get(prefKey, false)) {
            new Handler().postDelayed(new HighlightStartTask(this, steps, prefKey), QuasatroApplication.get().animationTime() * 2);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            if (steps != null && !steps.isEmpty()) {

                // A step whose done flag is false is never shown: the background is captured, view
                // state is restored and stepIndex moves past the step. If that step was the last
                // one, the lookup below throws and the catch ends the walkthrough.
                if (!steps.get(stepIndex).isDone()) {
                    // here we can find targeted view just by id from initial layout inflation
                    captureBackground(findViewById(steps.get(stepIndex).getTargetId()));
                    // step done reset visibility of items if needed e.g. menu from bottom toolbar
                    resetViewState();
                    stepIndex++;
                }

                View targetView = findViewById(steps.get(stepIndex).getTargetId());
                if (targetView instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) targetView;
                    int child = findMatchingChild(recyclerView, steps.get(stepIndex).getText());
                    if (child >= 0) {
                        // A RecyclerView target is drawn once per step, until the touch listener
                        // clears the image; any other target is redrawn on every pass.
                        if (annotationView == null || annotationView.getDrawable() == null) {
                            // we found an element that matches the text, get the view of the recyclerview item
                            targetView = recyclerView.getChildAt(child);
                            drawStep(targetView);
                        }
                    }
                } else {
                    drawStep(targetView);
                }
                resetViewState();
            }
        } catch (Exception e) {
            // Any failure ends the walkthrough for good: the flag is stored, and steps is set to
            // null so later draws and touches skip the walkthrough.
            stepIndex = steps.size();
            PrefWrapper.set(prefKey, true);
            steps = null;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            if(steps != null) {
                // restart the walkthrough from fresh copies of the initial steps
                steps = new ArrayList<>(initialSteps.size());
                for (int i = 0; i < initialSteps.size(); i++) {
                    steps.add(new HighlightStep(initialSteps.get(i)));
                }
                annotationView.setImageDrawable(null);
                // Clearing the image and the blur makes the next draw recapture at the new size,
                // starting from step 0; a null annotationView throws here, and the catch then ends
                // the walkthrough.
                resetHighlight();
            }
        } catch (Exception e) {
            PrefWrapper.set(prefKey, true);
            steps = null;
        }

    }
}
