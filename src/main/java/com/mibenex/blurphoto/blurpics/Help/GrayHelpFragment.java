/*
 * Demonstrates the gray filter on a sample balloon photo that has a mask in a foreground layer.
 * One Gray filter is registered with filteringTask under key -1. A tap sets its magnitude from the
 * horizontal position, and onFilteringDone writes the key -1 result back into the canvas and
 * renders it. refresh posts GraySetupTask, which calls buildHelpSteps once the views exist; that
 * queues a scripted left-then-right swipe and starts playback. The toolbar shows one fully gray
 * preview and ten mask-based variants.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import us.quasatro.quasatro.Filters.DistanceTransform;
import us.quasatro.quasatro.Filters.Gray;
import us.quasatro.quasatro.Filters.MaskGray;
import us.quasatro.quasatro.Filters.Values.GrayValues;
import us.quasatro.quasatro.General.FilteringTask.BasicFilterListener;
import us.quasatro.quasatro.General.Validator;
import us.quasatro.quasatro.Utils.Bridge;

public class GrayHelpFragment extends HelpFragment implements TouchDownListener, TapListener, TouchMoveListener, BasicFilterListener {



    /**
     * Created in onLoopRestart and recreated in onWindowUpdated from the current canvas image;
     * filteringTask runs it under key -1.
     */
    private Gray grayFilter;
    /**
     * Single parameter object, changed in place and passed through setParams before each toggle.
     */
    private GrayValues grayValues;



    @Override
    protected void setLabels() {
        toolNameText.setText(getResources().getString(R.string.Gray));
        applyText.setText(getResources().getString(R.string.Apply));
    }

    @Override
    protected Canvas createCanvas() {
        Canvas canvas = new Canvas();
        Layer layer = new Layer();
        canvas.setLayer(layer);
        // Key -1 is the one this class also uses for filter input and results.
        canvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.balloons_resized)));
        int layerIndex = canvas.addLayer(new ForegroundLayer());
        Image maskImage = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.balloons_mask));
        canvas.setLayerImage(layerIndex, maskImage);
        // Fits the mask layer to the photo layer's bounding rect so the two line up.
        canvas.transformToRect(layerIndex, layer.boundingRect(), true);
        return canvas;
    }



    @Override
    public void onLoopRestart() {
        super.onLoopRestart();
        // These are reused across loop restarts and built only when missing.
        if(grayValues == null) {
            grayValues = new GrayValues();
        }

        if(grayFilter == null) {
            grayFilter = new Gray(canvas.layer().image(), null);
        }

        if(toolNameText != null) {
            toolNameText.setText(getResources().getString(R.string.Gray));
        }

        // Each loop restarts at 0.5, the value a tap at screenWidth / 2 produces, which matches
        // the centre where the swipe begins.
        grayValues.setMagnitude(0.5F);
        grayFilter.setParams(this.grayValues);

        // Clearing the task first keeps repeated restarts from registering grayFilter more than
        // once.
        this.filteringTask.removeAll();
        this.filteringTask.addFilter(-1, grayFilter);
        this.filteringTask.toggle();
    }

    @Override
    protected int populateToolbar(List<ToolbarItem> items) {


        // Eleven titles: index 0 is the plain gray preview, and 1 to 10 are masked variants.
        String[] titles = new String[]{getString(R.string.Normal), getString(R.string.g_01), getString(R.string.g_02), getString(R.string.g_03), getString(R.string.g_04), getString(R.string.g_05), getString(R.string.g_06), getString(R.string.g_07), getString(R.string.g_08), getString(R.string.g_09), getString(R.string.g_10)};
        // All previews are computed on a resized copy, not on the full canvas.
        Canvas miniCanvas = this.canvas.resize(Validator.CanvasScale.CANVAS_SCALE_MINI);
        // Each preview gets a fresh clone, so no filter result carries into the next one.
        Canvas previewCanvas = miniCanvas.clone();
        previewCanvas.setLayerImage(-1, (new Gray(previewCanvas.layer().image(), null)).process());
        items.add(new FilterItem(titles[0], Renderer.exportBitmap(previewCanvas)));
        // The mask is exported once and reused by all ten variants.
        Image mask = Renderer.exportMask(miniCanvas);

        for(int index = 1; index < titles.length; ++index) {
            previewCanvas = miniCanvas.clone();
            MaskGray maskGray = new MaskGray(previewCanvas.layer().image(), null);
            // The loop index, 1 to 10, is passed to getMask, so each title gets its own mask.
            maskGray.setMask(DistanceTransform.getMask(mask, previewCanvas.layersCount() != 0, index));
            previewCanvas.setLayerImage(-1, maskGray.process());
            items.add(new FilterItem(titles[index], Renderer.exportBitmap(previewCanvas)));
        }

        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setTapListener(this);
        setDownListener(this);
        setMoveListener(this);

        // grayValues is set here, so the null check in onLoopRestart finds it already built.
        grayValues = new GrayValues();

        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHelpText(view,getResources().getString(R.string.swipe_left_to_saturate_your_image_and_right_to_make_it_gray_bff2c42361d3f02ea8400d12e03afe1e),getResources().getString(R.string.gray_background));
        return view;
    }

    @Override
    public void refresh() {
        // GraySetupTask calls this method again while the views are missing, so setup is retried
        // every 10 ms until they exist.
        new Handler().postDelayed(new GraySetupTask(this),10);
    }

    @Override
    public void onTap(PointF position) {
        // Position maps linearly to magnitude. With screenWidth 1080, x=270 gives magnitude 0.25 and
        // progress 25.
        setProgressValue((position.x / screenWidth) * 100f);
        // There is no clamping. For example, x = 1200 on a 1080-wide screen gives a magnitude of
        // about 1.11.
        grayValues.setMagnitude(position.x / screenWidth);
        grayFilter.setParams(this.grayValues);
        this.filteringTask.toggle();
    }

    @Override
    public void onTouchDown(PointF position, boolean isTap) {

    }

    @Override
    public void onTouchMove(PointF position, boolean fromStart) {

    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> resultImages) {
        // The result is read under the same key, -1, that the filter was added with.
        this.canvas.setLayerImage(-1, resultImages.get(-1));
        this.renderCanvas();
    }

    @Override
    public void onWindowUpdated(RectF rect) {
        super.onWindowUpdated(rect);
        // This runs only when no scripted steps are queued. refresh only posts a delayed task, so
        // the new filter below is registered before GraySetupTask runs.
        if (helpSteps == null || helpSteps.isEmpty()) {
            filteringTask.removeAll();
            refresh();
            canvas.setActiveIndex(-1);
            grayFilter = new Gray(canvas.layer().image(), null);
            filteringTask.addFilter(-1, grayFilter);
        }
    }

    // Queues the scripted swipe: from the middle to the left edge, then across to the right edge
    final void buildHelpSteps() {
        // This opening step sits at the centre with value 200, where the onTap mapping gives
        // magnitude 0.5. Each step also records the canvas view's current position.
        helpSteps.add(new TouchState(0, null, screenWidth / 2, screenHeight / 2, 200, new PointF(canvasView.getX(),canvasView.getY()), false));
        // Steps of screenWidth/80. For screenWidth 800 this is x = 400, 390, …, 0. Float accumulation
        // can stop short of 0, so an explicit step at 0 follows.
        for (float x = screenWidth / 2.0F; x >= 0; x = x - screenWidth / 80.0F) {

            helpSteps.add(new TouchState(2, null, x, screenHeight / 2, 10, new PointF(canvasView.getX(),canvasView.getY()), false));
        }
        helpSteps.add(new TouchState(2, null, 0, screenHeight / 2, 10, new PointF(canvasView.getX(),canvasView.getY()), false));
        // The sweep ends at the left edge with value 1000, and the next step starts the second
        // sweep from x = 0.
        helpSteps.add(new TouchState(1, null, 0, screenHeight / 2, 1000, new PointF(canvasView.getX(),canvasView.getY()), false));
        helpSteps.add(new TouchState(0, null, 0, screenHeight / 2, 200, new PointF(canvasView.getX(),canvasView.getY()), false));

        // About 81 steps across the full width, shifted 30dp left. The explicit screenWidth step
        // after the loop guarantees the right edge is reached.
        for (float x = 0; x <= screenWidth; x = x + screenWidth / 80.0F) {
            helpSteps.add(new TouchState(2, null, x, screenHeight / 2, 10, new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()), false));
        }
        helpSteps.add(new TouchState(2, null, screenWidth, screenHeight / 2, 10, new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()), false));
        helpSteps.add(new TouchState(1, null, screenWidth, screenHeight / 2, 1000, new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()), false));
        // This repeats the final right-edge step with value 2000.
        helpSteps.add(new TouchState(1, null, screenWidth, screenHeight / 2, 2000, new PointF(canvasView.getX() - Bridge.dpToPixel(30), canvasView.getY()), false));

        // Playback starts from the first queued step, so the index must be reset after the list is
        // rebuilt.
        this.stepIndex = 0;
        this.playHelpStep(false);

    }
}
