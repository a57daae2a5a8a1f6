/*
 * Base for help screens that play a scripted touch demo over a small preview canvas. onCreateView
 * inflates and shrinks the layout, builds the canvas through createCanvas and fills the toolbar
 * through populateToolbar. It also starts a FilteringTask when the subclass is a
 * BasicFilterListener. Subclasses fill helpSteps; playHelpStep animates helpCircle from each step
 * to the next, and HelpAnimationListener dispatches each step and calls playHelpStep again. At the
 * end the loop wraps to step 0 through onLoopRestart. onResume and onPause attach and detach the
 * surface, and onPause also stops filtering and clears the steps.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenex.blurphoto.blurpics.Layers.BlurPhotoCanvasOverlay;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Refreshable;
import com.mibenex.blurphoto.blurpics.TouchState;
import com.mibenex.blurphoto.blurpics.Toolbars.BaseToolbar;
import com.mibenex.blurphoto.blurpics.Toolbars.OnItemSelectedListener;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CanvasDisplayMode;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Canvas.Window;
import us.quasatro.quasatro.General.FilteringTask;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.QuasatroSlider;
import us.quasatro.quasatro.Utils.Bridge;
import us.quasatro.quasatro.Utils.PrefWrapper;
import us.quasatro.quasatro.Utils.StatisticsManager;

public abstract class HelpFragment extends android.support.v4.app.Fragment implements OnItemSelectedListener, Refreshable, Window.WindowListener {

    /**
     * Created by createCanvas in onCreateView; onWindowUpdated and renderCanvas check it for null
     * to cover calls before that.
     */
    protected Canvas canvas;
    /**
     * Receives the canvasView's SurfaceTexture through HelpSurfaceListener; renderCanvas draws
     * only while it reports valid.
     */
    protected Window window;
    protected CanvasDisplayMode displayMode;
    protected TextureView canvasView;
    protected RelativeLayout canvasWrapper;
    protected BlurPhotoCanvasOverlay canvasOverlay;
    protected Toolbar topToolbar;
    protected TextView applyText;
    protected TextView toolNameText;
    protected QuasatroSlider topSlider;
    protected BaseToolbar quasatroToolbar;
    protected ImageView helpCircle;

    /**
     * Steps of the demo loop, created empty in onCreateView. resetSteps and onPause clear it, and
     * BlurHelpFragment treats an empty list as needing setup.
     */
    protected ArrayList<TouchState> helpSteps;
    /**
     * Index of the step being animated. HelpAnimationListener advances it, and the wrap,
     * resetSteps and onPause reset it to 0.
     */
    protected int stepIndex;
    /**
     * Counts restarts since the last report. It is zeroed by reportLoopEvent and by setUserVisibleHint.
     */
    protected int loopIndex;
    /**
     * Raised through incrementEventCounter for each synthetic MotionEvent, spacing their
     * timestamps 100 ms apart per event.
     */
    int eventCounter;
    protected TouchDownListener downListener;
    protected TapListener tapListener;
    protected TouchMoveListener moveListener;
    protected TouchUpListener upListener;
    /**
     * Stays null until onResume creates it.
     */
    protected Handler handler;
    protected FilteringTask filteringTask;
    /**
     * Display size in pixels, read in onCreateView; subclasses use it to place steps and to scale
     * tap positions.
     */
    protected int screenWidth;
    protected int screenHeight;

    protected abstract void setLabels();

    protected abstract Canvas createCanvas();

    /**
     * playHelpStep calls this on every wrap. Subclasses that override it must call super to keep
     * the count.
     */
    public void onLoopRestart() {
        loopIndex++;
    }

    /**
     * handler stays null until onResume runs, so no runnable is posted before then.
     */
    protected void updateSliderLabel() {
        // This replaces the tool name with the slider's value; BlurHelpFragment puts the name back
        // on each restart.
        toolNameText.setText(String.valueOf(topSlider.getCurrent()));
        if (handler != null) {
            handler.postDelayed(new HelpPostRunnable(this), 500);
        }
    }

    public void reportLoopEvent() {
        // The count is sent and then zeroed, so each restart is reported only once.
        StatisticsManager.addHelpLoopEvent(this, loopIndex);
        loopIndex = 0;
    }

    @Override
    public void onWindowUpdated(RectF screenSize) {
        if (canvas != null) {
            // Fits layer -1 to the new screen rect before redrawing.
            canvas.transformToRect(-1, screenSize, true);
            renderCanvas();
        }
    }

    protected void renderCanvas() {
        if (canvas != null && window.isValid()) {
            Renderer.renderCanvas(canvas, window, displayMode);
        }
    }

    public void resetSteps() {
        // A filter task exists only for BasicFilterListener subclasses, so only they have anything
        // to interrupt.
        if (this instanceof FilteringTask.BasicFilterListener) {
            if (filteringTask != null) {
                filteringTask.interrupt();
            }
        }

        if (helpSteps != null) {
            helpSteps.clear();
        }
        stepIndex = 0;
    }

    /**
     * Replaces filteringTask with a newly started task, built the same way as in onCreateView.
     */
    public void startFilteringTask(){
        if (this instanceof FilteringTask.BasicFilterListener) {
            filteringTask = new FilteringTask((FilteringTask.BasicFilterListener)this);
            filteringTask.start();
        }
    }

    /**
     * Hook called from setupToolbar during onCreateView. Subclasses append items and return the
     * value loadItems gets as its second argument.
     */
    protected int populateToolbar(List<ToolbarItem> toolbarItems) {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (this instanceof BlurHelpFragment || this instanceof GrayHelpFragment) {
            view = inflater.inflate(R.layout.fragment_help_filtering, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_help, container, false);
        }

        topToolbar = view.findViewById(R.id.top_toolbar);
        topToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark));

        // Tool name text
        toolNameText = topToolbar.findViewById(R.id.help_tool_name);
        applyText = topToolbar.findViewById(R.id.help_tool_apply);
        // Runs once both text views are found, so subclasses can fill them.
        setLabels();

        RelativeLayout rootLayout = view.findViewById(R.id.total_root_layout);
        // Lifts the content 56 dp and scales it to 70%, so the demo appears as a reduced preview.
        rootLayout.setTranslationY(-Bridge.dpToPixel(56));
        rootLayout.setScaleX(0.7f);
        rootLayout.setScaleY(0.7f);

        canvasWrapper = view.findViewById(R.id.canvas_view_wrapper);
        canvasOverlay = view.findViewById(R.id.canvas_overlay);

        canvasView = view.findViewById(R.id.canvas_view);
        // A non-opaque TextureView lets views behind it show through transparent canvas pixels.
        canvasView.setOpaque(false);
        displayMode = CanvasDisplayMode.standard;

        window = new Window(this);
        // The canvas must exist before setupToolbar, because BlurHelpFragment.populateToolbar
        // resizes it to make thumbnails.
        canvas = createCanvas();

        setupToolbar(view);
        topSlider = view.findViewById(R.id.top_slider);
        helpCircle = view.findViewById(R.id.help_circle);

        helpSteps = new ArrayList<>();
        // These are display pixels, not the view's size, even though the layout is drawn at 70%.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        View rootOverlay = view.findViewById(R.id.total_overlay_root);
        // The overlay consumes every real touch, so only the scripted steps reach the listeners.
        rootOverlay.setOnTouchListener(new HelpTouchBlocker(this));

        if (this instanceof FilteringTask.BasicFilterListener) {
            filteringTask = new FilteringTask((FilteringTask.BasicFilterListener) this);
            filteringTask.start();
        }

        return view;
    }

    protected void setProgressValue(float slideX) {
        if (handler != null) {
            // A null token removes every pending post, so at most the one runnable queued next by
            // updateSliderLabel stays pending.
            handler.removeCallbacksAndMessages(null);
        }
        topSlider.setAbsValue(slideX);
        updateSliderLabel();
    }

    protected void setupToolbar(View toolbar) {
        quasatroToolbar = toolbar.findViewById(R.id.help_quasatro_toolbar);
        quasatroToolbar.setClickListener(this);
        ArrayList<ToolbarItem> items = new ArrayList<>();
        // populateToolbar(items) is evaluated before loadItems is called, so items is already
        // filled when loadItems reads it.
        quasatroToolbar.loadItems(items, populateToolbar(items), null, false);
    }

    protected void setHelpText(View view, String prompt, String toolName) {
        LinearLayout textLayout = view.findViewById(R.id.help_text_layout);
        // Places the text block 10 px from the top of its parent.
        textLayout.setY(10);
        textLayout.setVisibility(View.VISIBLE);

        TextView toolTextView = view.findViewById(R.id.tool_name);
        TextView promptTextView = view.findViewById(R.id.help_prompt);

        promptTextView.setText(prompt);
        toolTextView.setText(toolName);
    }

    protected void setDownListener(TouchDownListener listener) {
        downListener = listener;
    }

    protected void setTapListener(TapListener listener) {
        tapListener = listener;
    }

    protected void setMoveListener(TouchMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Optional: dispatchHelpStep checks only upListener for null, so the other three listeners
     * must be set before steps play.
     */
    protected void setUpListener(TouchUpListener listener) {
        upListener = listener;
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int selectedIndex) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Zeroes the count on every visibility change, so counting starts again each time the page
        // is shown or hidden.
        loopIndex = 0;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Animates the circle from the current step to the next over the current step's duration.
     * HelpAnimationListener dispatches the step when the animation starts and calls this again
     * when it ends, so the steps chain. stepIndex must be below helpSteps.size().
     */
    @SuppressLint("NewApi")
    protected void playHelpStep(final boolean brushCircle) {
        // Clearing the list in onPause or resetSteps ends a running chain here, at the next
        // animation end.
        if (helpSteps == null || helpSteps.isEmpty()) return;
        final TouchState stateStep = helpSteps.get(stepIndex);

        // With N steps, indices 0 to N-2 animate toward the next step, and index N-1 falls through
        // to the wrap.
        if (stepIndex < helpSteps.size() - 1) {
            if (!helpSteps.isEmpty()) {
                TouchState nextStep = helpSteps.get(stepIndex + 1);

                if (nextStep.action == MotionEvent.ACTION_CANCEL) {
                    // always translate FROM and TO center
                    stateStep.point.x = screenWidth / 2;
                    stateStep.point.y = screenHeight / 2;
                    nextStep.point.x = screenWidth / 2;
                    nextStep.point.y = screenHeight / 2;
                }

                // Circle position is the step coordinates plus the step's point offset. For
                // example, (540, 960) with offset (0, 112) starts at (540, 1072).
                float startX = stateStep.startX + stateStep.point.x;
                float endX = nextStep.startX + nextStep.point.x;
                float startY = stateStep.startY + stateStep.point.y;
                float endY = nextStep.startY+ nextStep.point.y;
                TranslateAnimation animation = new TranslateAnimation(startX, endX, startY, endY);
                // The current step's duration is its travel time to the next step, so a long
                // duration on a step acts as a pause before the next one.
                long delay = helpSteps.get(stepIndex).duration;
                animation.setDuration(delay);
                animation.setFillAfter(true); // Needed to keep the result of the animation

                // set circle radius
                if (brushCircle && stateStep.action == MotionEvent.ACTION_MOVE) {
                    // Size is the value stored under key_cut_brush_size_help, with 20 passed as
                    // the default, converted from dp and added to the minimum brush dimension.
                    int circleRadius = (int) Bridge.dpToPixel(PrefWrapper.get("key_cut_brush_size_help", 20))
                            + QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_min_size);
                    helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(circleRadius, circleRadius));
                    Drawable circle = ContextCompat.getDrawable(getActivity(), R.drawable.cut_help_circle);
                    helpCircle.setBackground(circle);
                } else {
                    int circleRadius;
                    // Up steps get a 30 dp circle and all other steps 20 dp, both drawn with
                    // help_circle.
                    if (stateStep.action == MotionEvent.ACTION_UP) {
                        circleRadius = (int) Bridge.dpToPixel(30);
                    } else {
                        circleRadius = (int) Bridge.dpToPixel(20);
                    }
                    helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(circleRadius, circleRadius));
                    Drawable circle = ContextCompat.getDrawable(getActivity(), R.drawable.help_circle);
                    helpCircle.setBackground(circle);
                }

                helpCircle.startAnimation(animation);

                // The animation only begins when the view next draws, after this method returns,
                // so the listener attached here still receives onAnimationStart.
                animation.setAnimationListener(new HelpAnimationListener(this, stateStep, brushCircle));
            }
        } else {
            // start over; a single step has no next step to play towards
            if (helpSteps.size() > 1) {
                stepIndex = 0;
                // onLoopRestart runs before step 0 plays again, so the subclass can reset its
                // state first.
                onLoopRestart();
                playHelpStep(brushCircle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creating the handler here enables the delayed posts in updateSliderLabel.
        handler = new Handler();

        // Hooks the surface listener so the Window receives the canvas surface and later size
        // changes.
        canvasView.setSurfaceTextureListener(new HelpSurfaceListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();

        canvasView.setSurfaceTextureListener(null);

        if (this instanceof FilteringTask.BasicFilterListener) {
            if (filteringTask != null) {
                filteringTask.interrupt();
            }
        }

        if (helpSteps != null) {
            // With helpSteps emptied, the animation chain stops at its next end, and
            // BlurHelpFragment rebuilds the steps on its next window update.
            helpSteps.clear();
        }

        stepIndex = 0;
        renderCanvas();
    }

    @Override
    public void onDestroy() {
        if (getUserVisibleHint()) {
            // The remaining loop count is reported only when the page was visible to the user.
            StatisticsManager.addHelpLoopEvent(this, loopIndex);
        }
        super.onDestroy();
    }

    static int incrementEventCounter(HelpFragment fragment) {
        // Pre-increments, so the first call returns 1.
        return ++fragment.eventCounter;
    }

    private void dispatchHelpStep(TouchState step) {
        // Routes by action: move goes to tapListener.onTap, down to downListener, up to
        // moveListener, and cancel to upListener when set. Other actions are dropped.
        if (step.action == MotionEvent.ACTION_MOVE) {
            this.tapListener.onTap(new PointF(step.startX, step.startY));
        } else if (step.action == MotionEvent.ACTION_DOWN) {
            this.downListener.onTouchDown(new PointF(step.startX, step.startY), step.moved);
        } else if (step.action == MotionEvent.ACTION_UP) {
            this.moveListener.onTouchMove(new PointF(step.startX, step.startY), step.moved);
        } else if (this.upListener != null && step.action == MotionEvent.ACTION_CANCEL) {
            this.upListener.onTouchUp(new PointF(step.startX, step.startY), step.moved);
        }
    }

    /**
     * Static bridge that lets HelpAnimationListener, in the same package, reach the private
     * dispatchHelpStep.
     */
    static void dispatchStep(HelpFragment fragment, TouchState step) {
        fragment.dispatchHelpStep(step);
    }
}
