/*
 * Plays a scripted demo of the cut brush over a bundled picture. onCreateView builds a transparent
 * RGBA8 mask of the layer image's pixel size, a LineRenderer bound to it, the brush circle and the
 * size bar. When the window changes and no script is queued, refresh posts CutSetupTask, and
 * buildHelpSteps turns the layer's bounding rect into timed touch steps and starts playback at
 * step 0. The fragment registers itself as tap, down and move listener: a gesture's first move
 * opens a stroke item, each tap adds a point in mask pixels, and renderCanvas then draws the mask
 * over the layer.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TouchState;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Color;
import us.quasatro.quasatro.Canvas.EaglePixelFormat;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.LineRenderer;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Bridge;
import us.quasatro.quasatro.Utils.PrefWrapper;

/**
 * Cut tool walkthrough. It replays scripted touches that trace an outline over a bundled picture,
 * paint two fill strokes, then tap the top toolbar.
 */
public class CutSelectHelpFragment extends HelpFragment implements TouchDownListener, TapListener, TouchMoveListener {


    /**
     * Draws strokes into maskImage. It is recreated with the mask on every loop restart, so each
     * replay starts from an empty overlay.
     */
    LineRenderer brushRenderer;

    /**
     * Transparent overlay that strokes go into, one pixel per layer-image pixel. It is null until
     * onCreateView runs, which is why renderCanvas checks it. onTap maps view points into its
     * pixels and onTouchMove sizes strokes against its height.
     */
    private Image maskImage;
    /**
     * Size in pixels: 55dp plus cut_brush_min_size. At density 2 with a 20 px minimum this is 110
     * + 20 = 130. Script offsets use a quarter or a half of it.
     */
    private int brushSize;

    // Outline of the demo subject, as fractions of the layer's width and height
    private PointF[] curvePoints = new PointF[]{new PointF(0.0F, 1.0F), new PointF(0.0F, 0.9848024F), new PointF(0.0F, 0.96960485F), new PointF(0.0F, 0.9544073F), new PointF(0.0F, 0.9392097F), new PointF(0.0F, 0.9240122F), new PointF(0.0F, 0.9088146F), new PointF(0.0F, 0.89361703F), new PointF(0.0F, 0.87841946F), new PointF(0.0F, 0.8690286F), new PointF(0.0020826943F, 0.87259614F), new PointF(0.02032576F, 0.8724335F), new PointF(0.037666693F, 0.8720048F), new PointF(0.0541055F, 0.87131F), new PointF(0.06964218F, 0.8703491F), new PointF(0.08427672F, 0.86912215F), new PointF(0.09800914F, 0.8676291F), new PointF(0.11083943F, 0.86586994F), new PointF(0.12276758F, 0.8638447F), new PointF(0.1337936F, 0.8615534F), new PointF(0.14391752F, 0.8589959F), new PointF(0.15313928F, 0.8561724F), new PointF(0.16145892F, 0.8530828F), new PointF(0.16887642F, 0.8497271F), new PointF(0.17634405F, 0.84334975F), new PointF(0.18683967F, 0.82797265F), new PointF(0.19741045F, 0.8138196F), new PointF(0.20805642F, 0.8008905F), new PointF(0.21877757F, 0.78918546F), new PointF(0.22957388F, 0.77870446F), new PointF(0.24044538F, 0.76944745F), new PointF(0.25139204F, 0.7614144F), new PointF(0.2624139F, 0.7546055F), new PointF(0.27351093F, 0.7490205F), new PointF(0.28468314F, 0.7446596F), new PointF(0.29593053F, 0.74152267F), new PointF(0.3072531F, 0.7396098F), new PointF(0.3186508F, 0.73892087F), new PointF(0.32637462F, 0.72598785F), new PointF(0.32762757F, 0.688336F), new PointF(0.33038408F, 0.6533983F), new PointF(0.33464414F, 0.62117463F), new PointF(0.34040773F, 0.59166515F), new PointF(0.3476749F, 0.56486976F), new PointF(0.3564456F, 0.54078853F), new PointF(0.36671984F, 0.51942146F), new PointF(0.37849766F, 0.5007685F), new PointF(0.391779F, 0.4848296F), new PointF(0.4065639F, 0.47160488F), new PointF(0.42285237F, 0.4610943F), new PointF(0.44064435F, 0.45329782F), new PointF(0.4599399F, 0.44821548F), new PointF(0.485465F, 0.44461736F), new PointF(0.51563203F, 0.4428109F), new PointF(0.5434686F, 0.44457003F), new PointF(0.5689746F, 0.44989482F), new PointF(0.59215015F, 0.4587852F), new PointF(0.6129952F, 0.47124124F), new PointF(0.6315097F, 0.48726287F), new PointF(0.64769375F, 0.5068501F), new PointF(0.6615473F, 0.530003F), new PointF(0.6730703F, 0.5567215F), new PointF(0.6822629F, 0.5870056F), new PointF(0.6891249F, 0.62085533F), new PointF(0.69365644F, 0.65827066F), new PointF(0.69585747F, 0.69925165F), new PointF(0.70814157F, 0.71835536F), new PointF(0.7291954F, 0.7186835F), new PointF(0.7494223F, 0.72002286F), new PointF(0.7688223F, 0.7223733F), new PointF(0.7873953F, 0.72573495F), new PointF(0.8051414F, 0.73010767F), new PointF(0.82206047F, 0.7354916F), new PointF(0.83815265F, 0.7418866F), new PointF(0.8534178F, 0.74929285F), new PointF(0.8678561F, 0.75771016F), new PointF(0.8814674F, 0.76713866F), new PointF(0.8942517F, 0.7775783F), new PointF(0.9062091F, 0.7890291F), new PointF(0.91733956F, 0.801491F), new PointF(0.926301F, 0.80584604F), new PointF(0.9339524F, 0.8057219F), new PointF(0.94100237F, 0.80549127F), new PointF(0.97887325F, 0.8448011F), new PointF(0.97887325F, 0.869518F), new PointF(0.97887325F, 0.8921062F), new PointF(0.97887325F, 0.9125656F), new PointF(0.97887325F, 0.93089634F), new PointF(0.97887325F, 0.9470983F), new PointF(0.97887325F, 0.96117157F), new PointF(0.97887325F, 0.9731161F), new PointF(0.97887325F, 0.9829319F), new PointF(0.97887325F, 0.99061894F), new PointF(0.97887325F, 0.9961773F), new PointF(0.97887325F, 0.9996069F), new PointF(0.97887325F, 1.0009078F), new PointF(0.8575869F, 1.000921F), new PointF(0.81592023F, 1.000921F), new PointF(0.7742536F, 1.000921F), new PointF(0.73072493F, 1.000921F), new PointF(0.6890583F, 1.000921F), new PointF(0.6473916F, 1.000921F), new PointF(0.60572493F, 1.000921F), new PointF(0.56401193F, 1.000921F), new PointF(0.5223916F, 1.000921F), new PointF(0.5074479F, 1.000921F), new PointF(0.4110328F, 1.000921F), new PointF(0.32476664F, 1.000921F), new PointF(0.24864946F, 1.000921F), new PointF(0.18268123F, 1.000921F), new PointF(0.12686197F, 1.000921F), new PointF(0.08119166F, 1.000921F), new PointF(0.04567031F, 1.000921F), new PointF(0.020297915F, 1.000921F)};


    @Override
    protected void setLabels() {
        toolNameText.setText(getResources().getString(R.string.Cut));
        applyText.setText(getResources().getString(R.string.Next));
    }

    /**
     * The layer image set here fixes the size of every mask built later, since both mask
     * constructions read canvas.layer().image().
     */
    @Override
    protected Canvas createCanvas() {
        Canvas canvas = new Canvas();
        Layer layer = new Layer();
        canvas.setLayer(layer);

        // Index -1 targets the base layer set just above.
        canvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_resized)));

        return canvas;
    }



    /**
     * Each replay gets a fresh transparent mask and renderer, so earlier strokes are gone. The
     * brush-size preference goes back to 30, the same value CutSetupTask writes.
     */
    @Override
    public void onLoopRestart() {
        super.onLoopRestart();
        // The layer image's width and height are cast down to whole pixels. The fill colour has
        // zero alpha, so nothing of the mask shows until strokes are drawn.
        this.maskImage = Image.create((int) this.canvas.layer().image().width(), (int) this.canvas.layer().image().height(), EaglePixelFormat.RGBA8.getValue(), new Color(0.0F, 0.0F, 0.0F, 0.0F));
        this.brushRenderer = new LineRenderer(0L);
        PrefWrapper.set("key_cut_brush_size_help", 30);

        // Binds the new renderer to the new mask before the render below, so the overlay shows
        // empty.
        brushRenderer.setCurrentMask(maskImage);
        this.renderCanvas();
    }

    @Override
    protected void renderCanvas() {
        // The base drawing runs first and the mask pass follows it, using the same window and the
        // standard display mode.
        super.renderCanvas();

        // Skipped until onCreateView has created the mask and the window has a valid size.
        if (this.maskImage != null && this.canvas != null && this.window.isValid()) {
            Renderer.renderLayer(this.canvas.layer(), this.maskImage, this.window, LayerDisplayMode.standard);
        }

    }

    @Override
    protected int populateToolbar(List<ToolbarItem> items) {
        // Tool order is brush, fill, erase, preview; only the preview entry passes the two extra
        // arguments 2 and 0.
        items.add(new ResourceItem(R.drawable.ic_brush, getString(R.string.Brush)));
        items.add(new ResourceItem(R.drawable.ic_fill, getString(R.string.Fill)));
        items.add(new ResourceItem(R.drawable.ic_erase, getString(R.string.Erase)));
        items.add(new ResourceItem(R.drawable.ic_preview, getString(R.string.Preview), 2, 0));
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setTapListener(this);
        setDownListener(this);
        setMoveListener(this);

        // The base view is built before the help text, the help circle and the brush views below
        // are touched.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHelpText(view,getResources().getString(R.string.draw_a_line_around_the_image_you_want_to_cut_for_automatic_edits_to_work_you_must_fill_in_all_the_ga),getResources().getString(R.string.smart_selection));
        // Sets the brush circle's size in pixels.
        brushSize = ((int) Bridge.dpToPixel(55f)) + QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_min_size);

        // Built here as well, so the mask exists before the first onLoopRestart.
        maskImage = Image.create((int) this.canvas.layer().image().width(), (int) this.canvas.layer().image().height(), EaglePixelFormat.RGBA8.getValue(), new Color(0.0F, 0.0F, 0.0F, 0.0F));
        brushRenderer = new LineRenderer(0L);

        // Binding here lets onTouchMove and onTap draw into this mask from the first scripted
        // touch, before any loop restart.
        brushRenderer.setCurrentMask(maskImage);

        // The guide circle is a brushSize square, so the script's quarter and half brush offsets
        // are fractions of its side. With brushSize 130, a quarter is 32 in integer division.
        helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(brushSize,brushSize));

        // The bar is only given its range and starting value here; this method attaches no change
        // listener to it.
        final SeekBar brushSizeBar = view.findViewById(R.id.brush_size);


        LinearLayout brushWrapper = view.findViewById(R.id.brush_wrapper);
        brushWrapper.setVisibility(View.VISIBLE);
        // The bar spans cut_brush_max_minus_min_size pixels and starts at half. For a maximum of
        // 101 it starts at 50, because integer division rounds down.
        brushSizeBar.setMax(QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_max_minus_min_size));
        brushSizeBar.setProgress(brushSizeBar.getMax() / 2);
        return view;
    }

    /**
     * A Handler made with no arguments queues CutSetupTask on the calling thread's looper, to run
     * 10 ms later.
     */
    @Override
    public void refresh() {
        // CutSetupTask calls back here until the views are ready, so this polls every 10 ms.
        new Handler().postDelayed(new CutSetupTask(this),10);
    }

    @Override
    public void onTap(PointF position) {
        // The rect and the tap position are both in view pixels, so their difference is the offset
        // inside the layer.
        RectF rect = canvas.layer().boundingRect();
        // Converts a view point to mask pixels. It subtracts the layer origin, then scales by the
        // mask-to-layer height ratio. With a 1000 px mask shown 500 px tall, the scale is 2, and a
        // tap 100,50 from the layer's corner becomes 200,100. The height ratio is used for both
        // axes.
        float scale = maskImage.height() / rect.height();
        brushRenderer.addPoint(new PointF((position.x - rect.left) * scale, (position.y - rect.top) * scale));
        // Redraws after every point, so the stroke grows on screen one step at a time.
        renderCanvas();
    }

    /**
     * Touch-down adds nothing; a stroke item is opened only by the first move, in onTouchMove.
     */
    @Override
    public void onTouchDown(PointF position, boolean isTap) {

    }

    @Override
    public void onTouchMove(PointF position, boolean fromStart) {
        // A new stroke item is added only on the first move of a gesture.
        if (fromStart) {
            // Stroke width is passed relative to the mask height, as brushSize divided by it.
            brushRenderer.addItem(brushSize / maskImage.height(), false);
        }
    }

    @Override
    public void onWindowUpdated(RectF rect) {
        super.onWindowUpdated(rect);
        // The script is built only when none is queued, so a window change during playback does
        // not restart it.
        if (helpSteps == null || helpSteps.isEmpty()) {
            refresh();
        }
    }

    // Queues the scripted touches: tracing the outline, two fill strokes and the toolbar tap
    final void buildHelpSteps() {
        // All points are fractions of the layer rect. With w=800, h=1000, left=40, curve point
        // (0.3186508, 0.73892087) lands at about (294.9, 738.9). The layer top is not added to y.
        RectF layerRect = canvas.layer().boundingRect();

        // Width, height and left are read once and baked into every step, so a later window change
        // does not move steps already queued.
        float w = layerRect.width();
        float h = layerRect.height();
        float left = layerRect.left;

        // The opening step sits at the canvas view's centre, pushed down by the toolbar height,
        // and is held 1000 ms.
        helpSteps.add(new TouchState(1, null, canvasView.getWidth()/2, canvasView.getHeight()/2 + topToolbar.getHeight(), 1000, new PointF(-brushSize / 4, -brushSize / 4), false));

        // curvePoints[0] is (0, 1): the layer's left edge at its full height.
        helpSteps.add(new TouchState(1, null, curvePoints[0].x * w + left, curvePoints[0].y * h + topToolbar.getHeight(), 500, new PointF(-brushSize / 4, -brushSize / 4), true));
        // Same point as the step above, but the toolbar height moves from the position's y into
        // the offset's y.
        helpSteps.add(new TouchState(0, null, curvePoints[0].x * w + left, curvePoints[0].y * h, 10, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));



        // One 10 ms step per outline point. Points with y of 1.000921 sit just below the layer's
        // bottom.
        for (int i = 0; i < curvePoints.length; i++) {
            PointF curvePoint = curvePoints[i];
            // Example for w=800 and h=1000: the last outline point (0.0203, 1.000921) gives x =
            // left + 16.2 and y ≈ 1000.9.
            helpSteps.add(new TouchState(2, null, layerRect.left + w * curvePoint.x, curvePoint.y * h, 10, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));
        }

        // Holds 1000 ms at the last outline point. This offset uses half the brush, not a quarter.
        helpSteps.add(new TouchState(1, null, layerRect.left + w * curvePoints[curvePoints.length - 1].x, curvePoints[curvePoints.length - 1].y * h, 1000, new PointF(-brushSize / 2, -brushSize / 2 + topToolbar.getHeight()), false));

        // The first fill stroke starts at 166/500 = 0.332 of the width, at the layer's bottom.
        helpSteps.add(new TouchState(1, null, layerRect.left + w * 166 / 500.0f, h, 100, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), true));
        // Repeats the start point for 1 ms and with the final flag false instead of true.
        helpSteps.add(new TouchState(0, null, layerRect.left + w * 166 / 500.0f, h, 1, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));

        // x is kept relative to the layer, and each step adds layerRect.left. y counts pixels up
        // from the layer height h, starting 5 px above it.
        float x = 166.0f * w / 500.0f;
        float y = 5;

        // Each step moves 0.5 px right and 5 px up until x passes 173/500 of the width. For w=800,
        // x runs 265.6 to 276.6 in 23 steps, and y ends at 120.
        while (x <= 173.0f * w / 500.0f) {
            // Each move lasts 30 ms, so for w=800 the 23 moves of this stroke take 690 ms.
            helpSteps.add(new TouchState(2, null, layerRect.left + x, h - y, 30, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));
            x += 0.5;
            y += 5;
        }

        // y already holds the post-loop value, so this point is 5 px above the last move and 5 px
        // to its left.
        helpSteps.add(new TouchState(1, null, layerRect.left + x - 5, h - y, 1000, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));
        // The second fill stroke starts at 3.1/3.7 ≈ 0.838 of the width.
        helpSteps.add(new TouchState(1, null, layerRect.left + w * 3.1f / 3.7f, h, 100, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), true));
        // The same start is repeated for 1 ms before the upward moves, as in the first fill.
        helpSteps.add(new TouchState(0, null, layerRect.left + w * 3.1f / 3.7f, h, 1, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));
        // Moves up 5 px and left 2.5 px per step while y is under 0.15·h. For h=1000 that is 29
        // steps, leaving y at 150.
        for (y = 5; y < h - 0.85 * h; y += 5) {

            // x drifts left by half of y: at y=100 the point is 50 px left of the stroke's start.
            helpSteps.add(new TouchState(2, null, layerRect.left + w * 3.1f / 3.7f - y / 2, h - y, 30,
                    new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));
        }
        // After the loop y is 150, one step past the last move's 145. So for h=1000 this hold sits
        // at height 845 and 75 px left of the start, against 855 and 72.5 px for the last move.
        helpSteps.add(new TouchState(1, null, layerRect.left + w * 3.1f / 3.7f - y / 2, h - y - 5, 1000, new PointF(-brushSize / 4, -brushSize / 4 + topToolbar.getHeight()), false));

        // These steps pass topToolbar with a zero offset. The point is 30dp in from its right
        // edge, half way down, followed by two 1000 ms holds.
        helpSteps.add(new TouchState(0, topToolbar, topToolbar.getWidth() - Bridge.dpToPixel(30), topToolbar.getHeight() / 2, 50, new PointF(0,0), false));
        helpSteps.add(new TouchState(1, topToolbar, topToolbar.getWidth() - Bridge.dpToPixel(30), topToolbar.getHeight() / 2, 1000, new PointF(0,0), false));
        helpSteps.add(new TouchState(1, topToolbar, topToolbar.getWidth() - Bridge.dpToPixel(30), topToolbar.getHeight() / 2, 1000, new PointF(0,0), false));


        // Playback restarts from the first queued step.
        this.stepIndex = 0;
        this.playHelpStep(true);
    }
}
