/*
 * Runs the color-adjust tutorial on a canvas holding a photo and a mask layer. It uses two
 * AdjustFilter instances, one per layer, fed through the shared filteringTask, and replays a
 * scripted list of TouchState steps. onWindowUpdated and onLoopRestart create and reset the
 * filters. refresh schedules RebuildRunnable, which calls buildHelpSteps once the toolbar, help
 * circle and canvas view exist. Taps set warmth or saturation on the active layer's filter from
 * the tap's horizontal position, a new move gesture swaps the active layer, and onFilteringDone
 * writes the filtered images back and redraws.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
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
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.HashMap;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Filters.AdjustFilter;
import us.quasatro.quasatro.Filters.Values.AdjustValues;
import us.quasatro.quasatro.General.FilteringTask;
import us.quasatro.quasatro.Utils.Bridge;

public class AdjustTutorialFragment
        extends HelpFragment
        implements TouchDownListener,
        TapListener,
        TouchMoveListener,
        FilteringTask.BasicFilterListener
{

    /**
     * Slot 0 filters the layer addressed as -1 (canvas.layer()) and slot 1 filters layer 0; onTap
     * maps activeIndex() -1 or 0 onto these slots by adding one.
     */
    protected AdjustFilter[] filters;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState)
    {

        // The fragment registers itself as all three listeners before the base view is built.
        setTapListener(this);
        setDownListener(this);
        setMoveListener(this);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHelpText(view, getResources().getString(R.string.tap_to_select_the_layer_you_want_to_adjust_by_default_the_top_layer_is_active), getResources().getString(R.string.adjust_colors));
        return view;
    }

    @Override
    protected void setLabels()
    {
        this.toolNameText.setText(getResources().getString(R.string.Adjust));
        this.applyText.setText(getResources().getString(R.string.Apply));
    }

    /**
     * Posts a rebuild 10 ms later; RebuildRunnable calls refresh again while the views are not
     * ready, so this polls every 10 ms until the steps can be built.
     */
    @Override
    public void refresh()
    {
        new Handler().postDelayed(new RebuildRunnable(this), 10);
    }

    /**
     * The photo goes on the layer set with setLayer, addressed as -1, and the mask goes on the
     * layer added after it, at the index addLayer returns.
     */
    @Override
    protected Canvas createCanvas()
    {
        Canvas canvas = new Canvas();
        int inx = 0;
        Layer bg = new Layer();
        canvas.setLayer(bg);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.girl_original);
        canvas.setLayerImage(-1, Image.createFromBitmap(bitmap));

        ForegroundLayer mask = new ForegroundLayer();
        inx = canvas.addLayer(mask);
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fv_adjust_mask);
        canvas.setLayerImage(inx, Image.createFromBitmap(maskBitmap));
        // Fits the mask to the photo layer's bounding rectangle so the two layers line up.
        canvas.transformToRect(inx, bg.boundingRect(), true);
        return canvas;
    }

    /**
     * Resets both filters to the values a tap at mid-screen would give, then restarts filtering on
     * both layers. Example: with onTap's formulas, x = screenWidth / 2 gives warmth 0.5 - 0.5 = 0
     * and saturation 2 * 0.5 = 1.
     */
    @Override
    public void onLoopRestart()
    {
        super.onLoopRestart();

        // The filters are built here only if onWindowUpdated has not already made them.
        if (this.filters == null)
        {
            this.filters = new AdjustFilter[2];
            this.filters[0] = new AdjustFilter(this.canvas.layer().image(), null);
            this.filters[1] = new AdjustFilter(this.canvas.layerAtIndex(0).image(), null);
        }
        AdjustValues adjustParams = this.filters[0].getParams();
        adjustParams.set_warmth(0f);
        this.filters[0].setParams(adjustParams);
        if (this.toolNameText != null)
        {
            this.toolNameText.setText(getResources().getString(R.string.Adjust));
        }

        adjustParams = this.filters[1].getParams();
        adjustParams.set_saturation(1f);
        this.filters[1].setParams(adjustParams);
        // Layer -1 becomes active again and both filters are registered again, so each loop starts
        // with both layers filtered; toggle then runs the task.
        this.canvas.setActiveIndex(-1);
        this.filteringTask.removeAll();
        this.filteringTask.addFilter(-1, this.filters[0]);
        this.filteringTask.addFilter(0, this.filters[1]);
        this.filteringTask.toggle();

    }

    // Scripted sequence of simulated touches played back by the tutorial.
    @SuppressLint("NewApi")
    final void buildHelpSteps()
    {
        // The first three steps all aim at the middle of the fifth toolbar child, with an offset
        // placing them two toolbar heights above the bottom of the screen.
        View childTool = this.quasatroToolbar.getChildAt(4);
        TouchState state = new TouchState(0, this.quasatroToolbar, childTool.getX() + childTool.getWidth() / 2, 0, 1, new PointF(this.quasatroToolbar.getX(), this.screenHeight - (this.quasatroToolbar.getHeight() * 2)), false);
        this.helpSteps.add(state);
        state = new TouchState(0, this.quasatroToolbar, childTool.getX() + childTool.getWidth() / 2, 0, 200, new PointF(this.quasatroToolbar.getX(), this.screenHeight - (this.quasatroToolbar.getHeight() * 2)), false);
        this.helpSteps.add(state);
        state = new TouchState(1, this.quasatroToolbar, childTool.getX() + childTool.getWidth() / 2, 0, 1000, new PointF(this.quasatroToolbar.getX(), this.screenHeight - (this.quasatroToolbar.getHeight() * 2)), false);
        this.helpSteps.add(state);
        // The next pair aims a quarter of the width and height in from the bottom-right corner of
        // layer 0; the second state's last constructor flag is true, unlike the toolbar steps.
        RectF layerRect = canvas.layerAtIndex(0).boundingRect();

        float x = layerRect.right - layerRect.width() / 4;
        float y = layerRect.bottom - layerRect.height() / 4;

        state = new TouchState(0, null, x, y, 50, new PointF(this.canvasView.getX(), this.canvasView.getY()), false);
        this.helpSteps.add(state);
        state = new TouchState(1, null, x, y, 1000, new PointF(this.canvasView.getX(), this.canvasView.getY()), true);
        this.helpSteps.add(state);

        // The sweep starts at screen center and moves left by screenWidth / 80 while x stays
        // non-negative. Example: screenWidth 800 gives x = 400, 390, ..., 0, which adds 41 states,
        // and the loop leaves with x = -10.
        x = this.screenWidth / 2.0f;
        y = this.screenHeight / 2.0f;
        state = new TouchState(0, null, x, y, 50, new PointF(this.canvasView.getX(), this.canvasView.getY()), false);
        this.helpSteps.add(state);

        while (x >= 0)
        {
            state = new TouchState(2, null, x, y, 10, new PointF(this.canvasView.getX(), this.canvasView.getY()), false);
            this.helpSteps.add(state);
            x -= this.screenWidth / 80.0f;
        }

        // Adding 20 to the post-loop x brings this step back on screen; in the example above it
        // lands at x = 10.
        state = new TouchState(1, null, x + 20, y, 1000, new PointF(this.canvasView.getX(), this.canvasView.getY()), false);
        this.helpSteps.add(state);

        // The same toolbar pattern is repeated on the second toolbar child.
        childTool = this.quasatroToolbar.getChildAt(1);
        state = new TouchState(0, this.quasatroToolbar, childTool.getX() + childTool.getWidth() / 2, 0, 200, new PointF(this.quasatroToolbar.getX(), this.screenHeight - (this.quasatroToolbar.getHeight() * 2)), false);
        this.helpSteps.add(state);
        state = new TouchState(1, this.quasatroToolbar, childTool.getX() + childTool.getWidth() / 2, 0, 1000, new PointF(this.quasatroToolbar.getX(), this.screenHeight - (this.quasatroToolbar.getHeight() * 2)), false);
        this.helpSteps.add(state);

        layerRect = canvas.layer().boundingRect();
        x = layerRect.centerX();
        y = layerRect.centerY();

        // x / 2 puts this tap at half the center x of layer -1's bounding rectangle, on its
        // vertical center.
        state = new TouchState(0, null, x / 2, y, 50, new PointF(this.canvasView.getX(), this.canvasView.getY()), false);
        this.helpSteps.add(state);
        state = new TouchState(1, null, x / 2, y, 1000, new PointF(this.canvasView.getX(), this.canvasView.getY()), true);
        this.helpSteps.add(state);

        x = this.screenWidth / 2.0f;
        y = this.screenHeight / 2.0f;
        // This sweep's offset is shifted left by 30 dp, converted to pixels with Bridge.dpToPixel.
        state = new TouchState(0, null, x, y, 50, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false);
        this.helpSteps.add(state);

        // This sweep moves right until x passes 90% of the width. Example: screenWidth 800 gives x
        // = 400, 410, ..., 720, which adds 33 states, and the loop ends with x = 730, which the
        // closing steps reuse.
        while (x <= this.screenWidth * 9 / 10.0f)
        {
            state = new TouchState(2, null, x, y, 10, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false);
            this.helpSteps.add(state);
            x += this.screenWidth / 80.0f;
        }


        state = new TouchState(1, null, x, y, 1000, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false);
        this.helpSteps.add(state);
        state = new TouchState(1, null, x, y, 1000, new PointF(this.canvasView.getX() - Bridge.dpToPixel(30), this.canvasView.getY()), false);
        this.helpSteps.add(state);

        // Playback starts from the first step; RebuildRunnable clears helpSteps before calling
        // this, so index 0 is the fresh list's first entry.
        this.stepIndex = 0;
        this.playHelpStep(false);

    }

    /**
     * Adds the eleven adjust tools to the toolbar in display order.
     */
    @Override
    protected int populateToolbar(List<ToolbarItem> items)
    {
        items.add(new ResourceItem(R.drawable.icn_brightness, this.getString(R.string.Brightness)));
        items.add(new ResourceItem(R.drawable.icn_warmth, this.getString(R.string.Warmth)));
        items.add(new ResourceItem(R.drawable.icn_contrast, this.getString(R.string.Contrast)));
        items.add(new ResourceItem(R.drawable.icn_hue, this.getString(R.string.Hue)));
        items.add(new ResourceItem(R.drawable.icn_saturation, this.getString(R.string.Saturation)));
        items.add(new ResourceItem(R.drawable.icn_tint, this.getString(R.string.Tint)));
        items.add(new ResourceItem(R.drawable.icn_sepia, this.getString(R.string.Sepia)));
        items.add(new ResourceItem(R.drawable.icn_exposure, this.getString(R.string.Exposure)));
        items.add(new ResourceItem(R.drawable.icn_gamma, this.getString(R.string.Gamma)));
        items.add(new ResourceItem(R.drawable.icn_highlights, this.getString(R.string.Highlights)));
        items.add(new ResourceItem(R.drawable.icn_shadow, this.getString(R.string.Shadow)));

        return 0;
    }

    /**
     * Turns the tap's horizontal position into a value for the active layer's filter, shows the
     * same fraction as a percentage in the progress display, and runs filtering again.
     */
    @Override
    public void onTap(PointF location)
    {
        int index = this.canvas.activeIndex() + 1;
        AdjustValues adjustValues = this.filters[index].getParams();
        this.setProgressValue(location.x / this.screenWidth * 100);
        // With screenWidth 800 and x 600, progress is 75. Layer 0 then gets saturation 2 * 0.75 =
        // 1.5 (range 0 to 2); otherwise layer -1 gets warmth 0.75 - 0.5 = 0.25 (range -0.5 to
        // 0.5).
        if (this.canvas.activeIndex() == 0)
        {
            adjustValues.set_saturation(2 * location.x / this.screenWidth);
            this.filters[1].setParams(adjustValues);
        } else
        {
            adjustValues.set_warmth(location.x / this.screenWidth - 0.5f);
            this.filters[0].setParams(adjustValues);
        }

        // toggle runs the registered filters again with the new parameters.
        this.filteringTask.toggle();
    }

    @Override
    public void onTouchDown(PointF location, boolean initial)
    {
    }

    /**
     * Only the first move event of a gesture acts. It flips the active layer between -1 and 0 and
     * leaves only that layer's filter registered, so later taps change just that layer.
     */
    @Override
    public void onTouchMove(PointF location, boolean initial)
    {
        if (initial)
        {
            this.filteringTask.removeAll();
            if (this.canvas.activeIndex() == 0)
            {
                this.canvas.setActiveIndex(-1);
                this.filteringTask.addFilter(-1, this.filters[0]);
            } else
            {
                this.canvas.setActiveIndex(0);
                this.filteringTask.addFilter(0, this.filters[1]);
            }
        }
    }

    /**
     * Writes each filtered image back to the layer keyed by its index, then renders once after
     * every layer is updated.
     */
    @Override
    public void onFilteringDone(HashMap<Integer, Image> images)
    {
        for (Integer index : images.keySet())
        {
            this.canvas.setLayerImage(index, images.get(index));
        }
        this.renderCanvas();
    }

    /**
     * If no steps exist yet, this schedules their build, makes layer -1 active and rebuilds both
     * filters from the current layer images; once steps exist, a window update leaves the steps
     * and filters alone.
     */
    @Override
    public void onWindowUpdated(RectF bounds)
    {
        super.onWindowUpdated(bounds);
        if (this.helpSteps == null || this.helpSteps.isEmpty())
        {
            this.refresh();
            this.canvas.setActiveIndex(-1);
            this.filters = new AdjustFilter[2];
            this.filters[0] = new AdjustFilter(this.canvas.layer().image(), null);
            this.filters[1] = new AdjustFilter(this.canvas.layerAtIndex(0).image(), null);
        }
    }
}
