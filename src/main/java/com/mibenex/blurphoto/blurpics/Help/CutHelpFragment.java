/*
 * Plays a scripted demo of the cut tool on a bundled picture. buildHelpSteps turns fractions of
 * the layer's bounding rect and the screen size into a list of TouchState steps. Playback starts
 * with playHelpStep(true). The down, move, up and tap callbacks react to those steps by feeding
 * lineRenderer, swapping maskImage and moving or zooming the canvas. maskImage, lineRenderer,
 * layerDisplayMode and maskStage are shared by these callbacks. They are set in onCreateView and
 * reset in onLoopRestart. The steps are built only after onWindowUpdated calls refresh and the
 * posted redraw task finds the toolbar populated.
 */
package com.mibenex.blurphoto.blurpics.Help;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TouchState;
import com.mibenex.blurphoto.blurpics.Toolbars.OnItemToggledListener;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.LineRenderer;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Bridge;
import us.quasatro.quasatro.Utils.PrefWrapper;

public class CutHelpFragment extends HelpFragment implements TouchDownListener, TapListener,TouchMoveListener, TouchUpListener,
        OnItemToggledListener {

    /**
     * Diameter in pixels of the help circle, also used in step offsets and stroke width. It is set
     * in onCreateView, which must run before buildHelpSteps reads it.
     */
    private int brushSize;
    /**
     * Mask shown over the layer. onTouchMove replaces it, and its height sets the screen-to-mask
     * scale in onTap.
     */
    private Image maskImage;
    private LineRenderer lineRenderer;
    protected LayerDisplayMode layerDisplayMode;
    /**
     * Counts mask swaps in onTouchMove: 0 and 1 each trigger a swap, and from 2 on the mask stays.
     */
    private int maskStage =0;

    // step types: 0 = down, 1 = up, 2 = drag, 3 = two-finger gesture (zoom when the flag is set, otherwise move)
    final void buildHelpSteps() {
        // All positions come from the layer rect read once here, so the steps follow where the
        // canvas sits at build time, not where it moves during playback.
        RectF rectF = canvas.layer().boundingRect();
        // fingerY is the rect's height alone, with no top added, so the first stroke starts at a
        // height equal to the layer height.
        float fingerY = rectF.height();
        // Example: with width 500 and left 20, fingerX = 500*166/500 + 20 = 186.
        float fingerX = rectF.width() * 166 / 500 + rectF.left;
        float drawOffsetY = 0;
        helpSteps.add(new TouchState(0,
                null,
                fingerX,
                fingerY,
                1000, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
       ,true));
        // fingerX is reused without left, which is added per step. Example, width 500: x = 166,
        // 169, 172 gives three drags while drawOffsetY grows 0 to 15. The loop exits with fingerX
        // at 175.
        for (fingerX = rectF.width() * 166 / 500; fingerX <= rectF.width() * 173 / 500; fingerX += 3) {
            helpSteps.add(new TouchState(2,
                    null,
                    fingerX + rectF.left,
                    fingerY - drawOffsetY,
                    50, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
                    ,false));
            drawOffsetY += 5;
        }

        // The release uses the post-loop fingerX (175 in the example) minus 5 and the final
        // offset, so it lands just past the last drag.
        helpSteps.add(new TouchState(1,
                null,
                fingerX + rectF.left - 5,
                fingerY - drawOffsetY,
                3000, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
              ,true));

        fingerY = rectF.height();
        // Example: width 500 gives 500*3.1/3.7 ≈ 418.9 plus left, the start of the second stroke.
        fingerX = rectF.width() * 3.1f / 3.7f + rectF.left;
         // A release step at the new start point with a 500 ms duration comes before the press
         // there.
         helpSteps.add(new TouchState(1,
                null,
                 fingerX,
                 fingerY,
                 500, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
       ,false));

        helpSteps.add(new TouchState(0,
                null,
                fingerX,
                fingerY,
                1, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
                ,true));

        // Starts at 5 so the first drag is already off the press point.
        drawOffsetY = 5;
        // The bound is height*21/750. With height 750 it is 21, giving offsets 5, 10, 15, 20: four
        // drags that move left at half the rate they move up.
        while (drawOffsetY < rectF.height() - rectF.height() * 729 / 750) {
            helpSteps.add(new TouchState(2,
                    null,
                    fingerX - drawOffsetY / 2,
                    fingerY - drawOffsetY,
                    50, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
                    ,false));
            drawOffsetY += 5;
        }

        // After the loop drawOffsetY is one step past the last drag (25 in the example), and the
        // extra -5 puts the release 10 px above it.
        helpSteps.add(new TouchState(1,
                null,
                fingerX  - drawOffsetY / 2,
                fingerY - drawOffsetY - 5,
                1000, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
                ,true));

        helpSteps.add(new TouchState(1,
                null,
                fingerX  - drawOffsetY / 2,
                fingerY - drawOffsetY - 5,
                100, new PointF(-brushSize/2, -brushSize/2 + topToolbar.getHeight())
                ,false));

        //zooming

        float zoom = 1.1f;
        // Each factor is the ratio of consecutive zoom values, so the product telescopes to about
        // 3.0 / 1.0 = 3x. Float accumulation of 0.1 can shift the final step by one.
        while (zoom <= 3) {
            // The same factor goes into x and y, so the zoom stays uniform.
            helpSteps.add(new TouchState(3,
                    null,
                    zoom/(zoom - 0.1f),
                    zoom/(zoom - 0.1f),
                    50, new PointF(0,0)
                    ,true));
            zoom+=0.1f;
        }

        // fill tool
        View currentToolView = quasatroToolbar.getChildAt(1);
        // Toolbar steps pass the toolbar as the target, the child's horizontal centre as x and 0
        // as y. The offset places the circle two toolbar heights above the bottom of the screen.
        // Child 1 is the second item added in populateToolbar.
        helpSteps.add(new TouchState(0,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                200, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));

        helpSteps.add(new TouchState(1,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                1000, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));



// MANUAL MODE
        float fx = rectF.left + rectF.width() * 263 / 500;

        // brushSize/2 is integer division, so an odd brush size drops half a pixel here.
        float fy = rectF.top + rectF.height() * 341 / 750 + brushSize/2;

        float fxFinal = rectF.left + rectF.width() * 200 / 500;
        helpSteps.add(new TouchState(0,
                null,
                fx,
                fy,
                1, new PointF(brushSize/2, -brushSize/2 + topToolbar.getHeight()/3)
                ,true));

        // Example: rect height 750 and image height 1500 give ratio 2250/1500 = 1.5, so a guide y
        // of 1 moves fy down 1.5 px.
        float ratio = (rectF.height()*3)/canvas.layer().image().height();
        // The x span is split into one step per guide point. Example, width 500: 63 px divided by
        // guidePoints.length.
        float step = (fx-fxFinal)/guidePoints.length;

       int fingerIndex=0;
        float currentX = fx;
        // Float steps can yield one iteration more or fewer than the guide point count.
        // fingerIndex is clamped to the last entry, so the array is never overrun.
        while (currentX>=fxFinal) {
            // fy is updated before the drag is added, so even the first drag carries the first
            // guide offset. Only the y of each guide point is used.
            fy+=guidePoints[fingerIndex].y*ratio;
            helpSteps.add(new TouchState(2,
                    null,
                    currentX,
                    fy,
                    1, new PointF(brushSize/2, -brushSize/2 + topToolbar.getHeight()/3)
                    ,false));

            if(fingerIndex<guidePoints.length-1) {
                fingerIndex++;
            }
            currentX-=step;
        }

        // Both releases use the start x fx with the accumulated fy, not the last drag's x.
        helpSteps.add(new TouchState(1,
                null,
                fx,
                fy,
                1000, new PointF(brushSize/2, -brushSize/2 + topToolbar.getHeight()/3)
                ,false));

        helpSteps.add(new TouchState(1,
                null,
                fx,
                fy,
                100, new PointF(brushSize/2, -brushSize/2 + topToolbar.getHeight()/3)
                ,false));
///end MANUAL MODE

        // preview toggle
        currentToolView = quasatroToolbar.getChildAt(3);
        helpSteps.add(new TouchState(0,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                200, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));

        helpSteps.add(new TouchState(1,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                1000, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));

        // erase tool
        currentToolView = quasatroToolbar.getChildAt(2);
        helpSteps.add(new TouchState(0,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                200, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));

        helpSteps.add(new TouchState(1,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                1000, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));

        //moving
        helpSteps.add(new TouchState(0,
                null,
                screenWidth/4,
                screenHeight/4,
                200, new PointF(0,0)
                ,false));

        helpSteps.add(new TouchState(1,
                null,
                screenWidth/4,
                screenHeight/4,
                1000, new PointF(0,0)
                ,false));

        float iy=0;
        float ix=0;
            // Example: screenWidth 1000 gives a bound of 40, so ix runs 0 to 40 in nine steps
            // while iy runs 0 to -40, a diagonal pan.
            while (ix <= screenWidth / 25) {
            helpSteps.add(new TouchState(3,
                    null,
                    ix,
                    iy,
                    50, new PointF(0,0)
                    ,false));

            ix+=5;
            iy-=5;
        }


        // second brush

        RectF layerRect = canvas.layer().boundingRect();
        // Example: width 500, left 0, brushSize 30 gives 156 - 90 = 66.
        float strokeX = layerRect.left + layerRect.width() * 156 / 500 - brushSize*3;
        float y=layerRect.top + layerRect.height() * 435 / 750;
        // This stroke uses a fixed offset of (1.5, 1) times brushSize instead of the earlier ones.
        helpSteps.add(new TouchState(0,
                null,
                strokeX,
                y,
                1, new PointF(1.5f*brushSize, brushSize)
                ,true));

        // The stroke runs straight down at fixed strokeX, 3 px per step.
        float strokeEndY = layerRect.top + layerRect.height() * 500 / 750 + brushSize/2;
        while (y<=strokeEndY) {
            helpSteps.add(new TouchState(2,
                    null,
                    strokeX ,
                    y ,
                    50, new PointF(1.5f*brushSize, brushSize)
                    ,false));
            y+=3;
        }



        helpSteps.add(new TouchState(1,
                null,
                strokeX ,
                strokeEndY,
                100, new PointF(1.5f*brushSize, brushSize)
                ,false));


        helpSteps.add(new TouchState(1,
                null,
                strokeX ,
                strokeEndY,
                1000, new PointF(1.5f*brushSize, brushSize)
                ,false));

        // Child 3 again, the same toolbar item as earlier in the script.
        currentToolView = quasatroToolbar.getChildAt(3);
        helpSteps.add(new TouchState(0,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                200, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));

        helpSteps.add(new TouchState(1,
                quasatroToolbar,
                currentToolView.getX() + currentToolView.getWidth() / 2,0,
                1000, new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2)
                ,false));

        iy=0;
        ix=0;
        // Mirrors the earlier pan: ix falls to -screenWidth/25 while iy rises, moving back the
        // other way.
        while (ix >= -screenWidth / 25) {
            helpSteps.add(new TouchState(3,
                    null,
                    ix,
                    iy,
                    50, new PointF(0,0)
                    ,false));

            ix-=5;
            iy+=5;
        }

         zoom = 1.1f;
        // Factors zoom/(zoom + 0.1) telescope to about 1.1 / 3.4 ≈ 0.32, roughly reversing the earlier
        // 3x zoom.
        while (zoom <= 3.3f) {
            helpSteps.add(new TouchState(3,
                    null,
                    zoom/(0.1f + zoom),
                    zoom/(0.1f + zoom),
                    50, new PointF(0,0)
                    ,true));
            zoom+=0.1f;
        }

        // Rewinds the play position so playback starts at the first step just built.
        stepIndex = 0;
        playHelpStep(true);
    }

    /**
     * Per-step offsets for the manual stroke. Every x is -1 and is ignored, and the y values of
     * -1, 0 and 1 bend the stroke up or down as it runs left.
     */
    private PointF[] guidePoints={
            new PointF(-1,-1),
            new PointF(-1,-1),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,-1),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,0),
            new PointF(-1,1),
            new PointF(-1,1),
            new PointF(-1,1),
            new PointF(-1,1),
            new PointF(-1,1),
    };

    @Override
    protected void setLabels() {
        toolNameText.setText(getResources().getString(R.string.Cut));
        applyText.setText(getResources().getString(R.string.Apply));
    }

    @Override
    protected Canvas createCanvas() {
        // A new single-layer canvas whose image is decoded from a drawable. The -1 index is passed
        // as given.
        Canvas newCanvas = new Canvas();
        newCanvas.setLayer(new Layer());
        newCanvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_resized)));
        return newCanvas;
    }

    @Override
    public void onLoopRestart() {
        super.onLoopRestart();
        // Resets every piece of per-run state to match onCreateView, so each loop replays from
        // the same starting mask, brush size and display mode.
        maskImage = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ready3));
        // Stores 20 under the help brush-size preference key, separate from the brushSize field.
        PrefWrapper.set("key_cut_brush_size_help", 20);

        // A new renderer drops the points and items added during the previous loop.
        lineRenderer = new LineRenderer(0);
        lineRenderer.setCurrentMask(maskImage);
        layerDisplayMode = LayerDisplayMode.standard;
        // Rewinding maskStage lets the next drags swap the masks again in the same order.
        maskStage =0;
        renderCanvas();
    }

    @Override
    protected void renderCanvas() {
        super.renderCanvas();

        // maskImage stays null until onCreateView runs, and rendering is skipped until the window
        // is valid.
        if (maskImage != null && canvas != null && window.isValid()) {
            Renderer.renderLayer(canvas.layer(), maskImage, window, layerDisplayMode);
        }
    }

    @Override
    protected int populateToolbar(List<ToolbarItem> items) {

        // The order of adds fixes the child indices 1, 2 and 3 that buildHelpSteps reads from the
        // toolbar.
        items.add(new ResourceItem(R.drawable.ic_brush, getString(R.string.Brush)));
        items.add(new ResourceItem(R.drawable.ic_fill, getString(R.string.Fill)));
        items.add(new ResourceItem(R.drawable.ic_erase, getString(R.string.Erase)));
        items.add(new ResourceItem(R.drawable.ic_preview, getString(R.string.Preview), 2, 0));

        return 2;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are registered before super.onCreateView builds the views.
        setTapListener(this);
        setDownListener(this);
        setMoveListener(this);
        setUpListener(this);

        View root = super.onCreateView(inflater, container, savedInstanceState);
        setHelpText(root,getResources().getString(R.string.smart_edit_is_only_enabled_in_brushed_in_areas_to_edit_images_manually_switch_to_manual_mode_editing), getResources().getString(R.string.manual_and_smart_edit));

        // Example: on a screen where 5 dp is 10 px and the dimension is 20 px, brushSize is 30.
        brushSize = (int) Bridge.dpToPixel(5) + QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_min_size);

        maskImage = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ready3));
        PrefWrapper.set("key_cut_brush_size_help", 20);

        lineRenderer = new LineRenderer(0);
        lineRenderer.setCurrentMask(maskImage);
        layerDisplayMode = LayerDisplayMode.standard;
        // Sizes the help circle to a square of brushSize pixels, matching the half-size offsets
        // used in the steps.
        helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(brushSize, brushSize));
        return root;
    }

    @Override
    public void refresh() {
        // The task either builds the steps or calls refresh again. It keeps re-posting itself
        // every 10 ms until the toolbar, help circle, canvas view and activity all exist.
        new Handler().postDelayed(new CutHelpRedrawTask(this), 10);
    }

    @Override
    public void onTap(PointF point) {
        RectF layerRect = canvas.layer().boundingRect();

       // Scale is mask height over layer height. Example: mask 1500 and layer 750 give 2, so a
       // point 150 px below the layer top maps to mask y 300.
       float scale =  maskImage.height()/layerRect.height() ;
        lineRenderer.addPoint(new PointF((point.x - layerRect.left) * scale, (point.y - layerRect.top) * scale));
        renderCanvas();
    }

    @Override
    public void onTouchDown(PointF in, boolean needsMove) {
        if (needsMove) {
            // The width is three brush sizes divided by the mask height. The second argument is
            // false only while toolbar position 1 is selected.
            lineRenderer.addItem(brushSize * 3 / maskImage.height(), quasatroToolbar.getSelectedItem()!=1);
        }
    }

    @Override
    protected void setupToolbar(View root) {
        super.setupToolbar(root);

        quasatroToolbar.setToggleListener(this);
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int newPosition, int oldPosition) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onToolbarItemToggled(ToolbarItem item, boolean toggled) {

        // The background is chosen from the mode before it flips: leaving standard shows the
        // chessboard, and returning to standard shows black.
        canvasView.setBackground(layerDisplayMode == LayerDisplayMode.standard ? android.support.v4.content.ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1) : new ColorDrawable(Color.BLACK));
        layerDisplayMode = layerDisplayMode == LayerDisplayMode.standard ? LayerDisplayMode.cut_preview : LayerDisplayMode.standard;

        renderCanvas();
    }

    @Override
    public void onTouchMove(PointF in, boolean needsMove) {
        if (needsMove) {
            // Only the first two move events that need a move swap in a new mask and hand it to
            // lineRenderer. Later ones just re-render.
            if (maskStage ==0) {
                maskImage = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.left_arm_fix));
                lineRenderer.setCurrentMask(maskImage);
                maskStage++;

            } else if (maskStage ==1) {
                maskImage = Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.maybe));
                lineRenderer.setCurrentMask(maskImage);
                maskStage++;

            }
            renderCanvas();
        }


    }

    @Override
    public void onTouchUp(PointF in, boolean isZoom) {
        // For zoom, in.x and in.y are the factors and the pivot is the layer centre. Otherwise in
        // is the translation passed to move. The -1 argument is passed as given.
        if (isZoom) {
            RectF layerRect = canvas.layer().boundingRect();
            canvas.zoom(-1, in.x, in.y, new PointF(layerRect.centerX(), layerRect.centerY()));
            renderCanvas();
        } else {
            canvas.move(-1, new PointF(in.x, in.y));
            renderCanvas();
        }
    }

    @Override
    public void onWindowUpdated(RectF rectF) {
        super.onWindowUpdated(rectF);
        // Steps are built only when none exist yet, so window updates during playback don't
        // restart the script.
        if (helpSteps == null || helpSteps.isEmpty()) {
            refresh();
        }
    }
}
