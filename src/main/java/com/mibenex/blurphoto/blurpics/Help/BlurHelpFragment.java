/*
 * Plays a looping demo of the blur tool. A blurred background layer sits under a foreground
 * subject, and a scripted swipe sets the blur radius. Setup waits for onWindowUpdated to arrive
 * while no steps exist. It then queues a Blur on the base layer, index -1, and posts
 * BlurSetupRunnable, which builds the steps once the views are ready. During playback the parent's
 * dispatchHelpStep sends each move step to onTap. onTap turns the x position into a radius, moves
 * the slider and toggles the shared FilteringTask. The filtered image comes back through
 * onFilteringDone, which writes it to the canvas and redraws.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TouchState;
import com.mibenex.blurphoto.blurpics.Toolbars.FilterItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.HashMap;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Filters.Blur;
import us.quasatro.quasatro.Filters.DistanceTransform;
import us.quasatro.quasatro.Filters.MaskBlur;
import us.quasatro.quasatro.Filters.Values.BlurValues;
import us.quasatro.quasatro.General.FilteringTask;
import us.quasatro.quasatro.General.Validator;
import us.quasatro.quasatro.Utils.Bridge;

public class BlurHelpFragment extends HelpFragment implements TouchDownListener, TapListener, TouchMoveListener, FilteringTask.BasicFilterListener {
    /**
     * Holds the radius that onTap and onLoopRestart change; it reaches the filter only through
     * blurFilter.setParams.
     */
    private BlurValues blurValues;
    /**
     * Blur over the base-layer image, registered with filteringTask at index -1. onWindowUpdated
     * replaces it during setup, and onLoopRestart creates it when it is still null.
     */
    private Blur blurFilter;

    /**
     * Scripts one loop. It presses at the centre, drags left to x = 0, releases, presses at the
     * left edge, drags right to screenWidth and releases. It reads canvasView's position, so it
     * must run after BlurSetupRunnable has confirmed the views exist.
     */
    final void buildSteps() {
        // The arguments are the action, no target view, the x and y position, the animation time
        // in ms and the canvasView origin. playHelpStep adds the origin to x and y to place the
        // circle.
        this.helpSteps.add(new TouchState(MotionEvent.ACTION_DOWN, null, this.screenWidth / 2, this.screenHeight / 2, 50, new PointF(this.canvasView.getX(), this.canvasView.getY()), false));
        // Each move is screenWidth/80. With 1080 px that is 13.5 px, so about 41 moves run from
        // 540 down to 0.
        for (float xPos = this.screenWidth / 2.0f; xPos >= 0.0f; xPos -= this.screenWidth / 80.0f) {
            this.helpSteps.add(new TouchState(MotionEvent.ACTION_MOVE, null, xPos, this.screenHeight / 2, 10, new PointF(this.canvasView.getX(), this.canvasView.getY()), false));
        }
        // Float steps can stop just above 0, so this move makes sure the sweep ends at exactly x =
        // 0.
        this.helpSteps.add(new TouchState(MotionEvent.ACTION_MOVE, null, 0.0f, this.screenHeight / 2, 10, new PointF(this.canvasView.getX(), this.canvasView.getY()), false));
        // The next step is at the same spot, so this 1000 ms animation is a pause, drawn with the
        // larger 30 dp circle that up steps get.
        this.helpSteps.add(new TouchState(MotionEvent.ACTION_UP, null, 0.0f, this.screenHeight / 2, 1000, new PointF(this.canvasView.getX(), this.canvasView.getY()), false));
        this.helpSteps.add(new TouchState(MotionEvent.ACTION_DOWN, null, 0.0f, this.screenHeight / 2, 50, new PointF(this.canvasView.getX(), this.canvasView.getY()), false));
        for (float xPos = 0.0f; xPos <= this.screenWidth; xPos += this.screenWidth / 80.0f) {
            // On the rightward pass the origin is shifted 30 dp left, so the circle is drawn 30 dp
            // left of where the leftward pass would place it.
            this.helpSteps.add(new TouchState(MotionEvent.ACTION_MOVE, null, xPos, this.screenHeight / 2, 10, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false));
        }
        this.helpSteps.add(new TouchState(MotionEvent.ACTION_MOVE, null, this.screenWidth, this.screenHeight / 2, 10, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false));
        this.helpSteps.add(new TouchState(MotionEvent.ACTION_UP, null, this.screenWidth, this.screenHeight / 2, 1000, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false));
        // This step is only the target of the previous step's animation. When stepIndex reaches
        // it, playHelpStep wraps to step 0 instead of animating from it.
        this.helpSteps.add(new TouchState(MotionEvent.ACTION_UP, null, this.screenWidth, this.screenHeight / 2, 2000, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false));
        // playHelpStep reads helpSteps.get(stepIndex), so the index must point at the first step.
        this.stepIndex = 0;
        // brushCircle is false, so the plain help circle is used instead of the brush circle.
        playHelpStep(false);
    }

    /**
     * Called from the parent's onCreateView once toolNameText and applyText have been found.
     */
    @Override
    protected void setLabels() {
        this.toolNameText.setText(getResources().getString(R.string.Blur));
        this.applyText.setText(getResources().getString(R.string.Apply));
    }

    @Override
    protected Canvas createCanvas() {
        // Builds two layers. The base layer holds the background and is addressed as -1. A
        // ForegroundLayer holds the subject and is fitted to the base layer's bounding rect so the
        // two line up.
        Canvas tempCanvas = new Canvas();

        Layer tempLayer = new Layer();
        tempCanvas.setLayer(tempLayer);
        tempCanvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blur_background_resized)));

        int index = tempCanvas.addLayer(new ForegroundLayer());
        tempCanvas.setLayerImage(index, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blur_filter_original)));
        tempCanvas.transformToRect(index, tempLayer.boundingRect(), true);

        return tempCanvas;
    }

    /**
     * Runs on every wrap. It restores radius 15 and re-queues the blur, so each loop starts from
     * the same state. It needs canvas and filteringTask, which onCreateView creates.
     */
    @Override
    public void onLoopRestart() {
        super.onLoopRestart();
        if (this.blurValues == null) {
            this.blurValues = new BlurValues();
        }
        if (this.blurFilter == null) {
            this.blurFilter = new Blur(this.canvas.layer().image(), null);
        }
        if (this.toolNameText != null) {
            this.toolNameText.setText(getResources().getString(R.string.Blur));
        }
        this.blurValues.setRadius(15);
        this.blurFilter.setParams(this.blurValues);
        // Clears the task's filters before adding the blur again, so each restart starts with one
        // blur at index -1.
        this.filteringTask.removeAll();
        this.filteringTask.addFilter(-1, this.blurFilter);
        this.filteringTask.toggle();
    }

    @Override
    protected int populateToolbar(List<ToolbarItem> toolbarItems) {
        // Eleven names give eleven toolbar items: a plain blur first, then ten masked variants.
        String[] filterNames = new String[]{getString(R.string.Normal), getString(R.string.b_01), getString(R.string.b_02), getString(R.string.b_03), getString(R.string.b_04), getString(R.string.b_05), getString(R.string.b_06), getString(R.string.b_07), getString(R.string.b_08), getString(R.string.b_09), getString(R.string.b_10)};
        // This runs from setupToolbar inside super.onCreateView, after createCanvas has set canvas.
        Canvas tempCanvas = this.canvas.resize(Validator.CanvasScale.CANVAS_SCALE_MINI);
        // Each variant filters its own clone, so one item's output never feeds into the next.
        Canvas normalCanvas = tempCanvas.clone();
        // The first thumbnail is a Blur with default parameters applied to the whole base layer.
        normalCanvas.setLayerImage(-1, new Blur(normalCanvas.layer().image(), null).process());
        toolbarItems.add(new FilterItem(filterNames[0], Renderer.exportBitmap(normalCanvas)));

        // The mask is exported once from the unfiltered mini canvas and reused for all ten
        // variants.
        Image maskImage = Renderer.exportMask(tempCanvas);
        for (int i = 1; i < filterNames.length; i++) {
            Image contour;
            Canvas filterCanvas = tempCanvas.clone();
            MaskBlur filter = new MaskBlur(filterCanvas.layer().image(), null);
            // i runs from 1 to 10, so each item gets a DistanceTransform mask built with a
            // different third argument.
            contour = DistanceTransform.getMask(maskImage, filterCanvas.layersCount() != 0, i);
            filter.setMask(contour);
            filterCanvas.setLayerImage(-1, filter.process());
            toolbarItems.add(new FilterItem(filterNames[i], Renderer.exportBitmap(filterCanvas)));
        }
        // setupToolbar passes this value as loadItems' second argument; the base class returns -1.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listeners and blurValues are set before super.onCreateView, which calls
        // populateToolbar and starts the FilteringTask.
        setTapListener(this);
        setDownListener(this);
        setMoveListener(this);
        this.blurValues = new BlurValues();

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This must run after super has inflated the layout, because setHelpText looks up its text
        // views in that view.
        setHelpText(view, getResources().getString(R.string.swipe_left_to_sharpen_your_image_and_right_to_blur_5ad5cecda24346d693369e6154833307), getResources().getString(R.string.blur_background));

        return view;
    }

    public void refresh() {
        // new Handler() posts to the calling thread's Looper. BlurSetupRunnable calls refresh
        // again every 10 ms until the toolbar, circle, canvas view and activity are ready.
        new Handler().postDelayed(new BlurSetupRunnable(this), 10);
    }

    @Override
    public void onTap(PointF position) {
        // Maps x to a radius from 0 to 30 and truncates it. On a 1080 px screen, x = 540 gives
        // 30*540/1080 = 15, and x = 0 gives 0.
        this.blurValues.setRadius((int) ((30 * position.x) / this.screenWidth));
        // The slider gets the same position as a percentage, so x = 540 of 1080 sets it to 50.
        setProgressValue((position.x / this.screenWidth) * 100.0f);
        this.blurFilter.setParams(this.blurValues);
        this.filteringTask.toggle();
    }

    @Override
    public void onTouchDown(PointF position, boolean playStep) {
    }

    @Override
    public void onTouchMove(PointF position, boolean playStep) {
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> images) {
        // Only the base-layer result, key -1, is taken from the map; renderCanvas draws only while
        // the Window is valid.
        this.canvas.setLayerImage(-1, images.get(-1));
        renderCanvas();
    }

    @Override
    public void onWindowUpdated(RectF screenSize) {
        super.onWindowUpdated(screenSize);
        // Setup runs only while no steps exist. That is the first update, and again after
        // resetSteps or onPause clears them; later resizes only redraw.
        if (this.helpSteps != null && !this.helpSteps.isEmpty()) {
            return;
        }
        this.filteringTask.removeAll();
        // The runnable runs on this thread's Looper only after this method returns, so blurFilter
        // below is already registered when buildSteps starts playing.
        refresh();
        this.canvas.setActiveIndex(-1);
        this.blurFilter = new Blur(this.canvas.layer().image(), null);
        this.filteringTask.addFilter(-1, this.blurFilter);
    }
}
