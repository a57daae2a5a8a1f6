/*
 * Plays a scripted demonstration of the shadow tool on a sample canvas. The first onWindowUpdated
 * sets up the active layer's shadow, an overlay and the starting quad, then refresh keeps posting
 * ShadowHelpLayoutCheck until the views exist. That check calls refreshShadow and then
 * buildKeyframes, which queues the touch steps and starts playback. The tap and move callbacks
 * registered in onCreateView either move the shadow corners or set opacity or blur, depending on
 * the selected toolbar item. onLoopRestart resets the selection, alpha and shadow so every loop
 * starts alike.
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

import java.util.List;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.TouchState;
import com.mibenex.blurphoto.blurpics.Layers.QuadOverlay;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.Tools.ShadowFragment;

public class ShadowHelpFragment extends HelpFragment implements TouchDownListener, TapListener, TouchMoveListener {

    /**
     * Null until onWindowUpdated creates it; refreshShadow and onLoopRestart do nothing while it
     * is null.
     */
    protected QuadOverlay shadowLayer;
    /**
     * Reference for relative moves: onTap shifts the shadow by the new point minus this one, then
     * stores the new point.
     */
    private PointF lastPoint;
    /**
     * Built from the active layer's bounding rect; refreshShadow rebuilds the overlay and layer
     * shadow from it on each call.
     */
    private Quad shadowQuad;

    /**
     * Replaces the overlay with one on a new Quad built from shadowQuad, gives layer 0 that same
     * quad, re-renders, and resets lastPoint.
     */
    final void refreshShadow() {

        if (shadowLayer != null) {
            canvasOverlay.removeLayer(shadowLayer);

            Quad finalQuad = new Quad(shadowQuad);

            shadowLayer = new QuadOverlay(finalQuad);

            canvas.layerAtIndex(0).setShadowQuad(finalQuad);

            canvasOverlay.addLayer(shadowLayer);

            renderCanvas();

            // min + (max - min) / 2 is the midpoint of the ll-lr edge; ll=(100,400), lr=(300,420)
            // gives (200,410).
            PointF p = new PointF(Math.min(shadowQuad.ll().x, shadowQuad.lr().x) +
                    (Math.max(shadowQuad.ll().x, shadowQuad.lr().x) - Math.min(shadowQuad.ll().x, shadowQuad.lr().x)) / 2,
                    Math.min(shadowQuad.ll().y, shadowQuad.lr().y) +
                            (Math.max(shadowQuad.ll().y, shadowQuad.lr().y) - Math.min(shadowQuad.ll().y, shadowQuad.lr().y)) / 2);
            lastPoint = new PointF(p.x, p.y);
        }

    }

    /**
     * Needs the laid-out toolbar children and canvasView position, which is why it only runs from
     * the layout check.
     */
    final void buildKeyframes() {

        Layer layer = canvas.layerAtIndex(0);
        RectF rect = layer.boundingRect();

        PointF p = new PointF(Math.min(shadowQuad.ll().x, shadowQuad.lr().x) +
                (Math.max(shadowQuad.ll().x, shadowQuad.lr().x) - Math.min(shadowQuad.ll().x, shadowQuad.lr().x)) / 2,
                Math.min(shadowQuad.ll().y, shadowQuad.lr().y) +
                        (Math.max(shadowQuad.ll().y, shadowQuad.lr().y) - Math.min(shadowQuad.ll().y, shadowQuad.lr().y)) / 2);
        lastPoint = new PointF(p.x, p.y);
        // Caps the drag's x at half the layer's width right of the start; p.x=200 and width 400
        // give maxX 400.
        float maxX = p.x + rect.width() / 2;

        // Steps play in queue order; the last number in each call is its duration, and only this
        // second step passes true.
        helpSteps.add(new TouchState(0, null, p.x, p.y, 50, new PointF(0, 0), false));
        helpSteps.add(new TouchState(1, null, p.x, p.y, 1000, new PointF(0, 0), true));

        // Offset rises by 20 each time y rises by 30, so the drag slants to the right until x hits
        // maxX.
        int offset = 10;

        helpSteps.add(new TouchState(0, null, p.x + 10 <= maxX ? p.x + 10 : maxX,
                p.y, 200, new PointF(canvasView.getX(), canvasView.getY()), false));

        float i;
        // The loop stops once y passes the layer bottom plus half its height plus 60, leaving i
        // and offset one increment past the last queued step, so the step after it lands one move
        // further.
        for (i = p.y; i <= rect.bottom + rect.height() / 2 + 60; i += 30, offset += 20) {
            helpSteps.add(new TouchState(2, null, p.x + offset <= maxX ? p.x + offset : maxX, i, 50,
                    new PointF(canvasView.getX(), canvasView.getY()), false));
        }

        helpSteps.add(new TouchState(1, null, p.x + offset <= maxX ? p.x + offset : maxX, i, 1000,
                new PointF(canvasView.getX(), canvasView.getY()), false));

        // Targets the centre of toolbar child 1, with its origin put two toolbar heights above the
        // screen bottom.
        View v = quasatroToolbar.getChildAt(1);
        helpSteps.add(new TouchState(0, quasatroToolbar, v.getX() + v.getWidth() / 2, 0, 200,
                new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2), false));
        helpSteps.add(new TouchState(1, quasatroToolbar, v.getX() + v.getWidth() / 2, 0, 1000,
                new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2), false));
        helpSteps.add(new TouchState(0, null, screenWidth / 2.0f, screenHeight / 2.0f, 200,
                new PointF(canvasView.getX(), canvasView.getY()), false));
        // Sweeps x from half to three quarters of screenWidth in steps of width/80; width 800
        // gives 10-pixel steps from 400 to 600. In onTap x = 3/4 width means progress 75 and alpha
        // 0.75 in opacity mode, or blur 0.375 in blur mode.
        for (i = screenWidth / 2.0f; i <= screenWidth * 3 / 4; i+=screenWidth/80.0f) {
            helpSteps.add(new TouchState(2, null, i, screenHeight / 2.0f, 10,
                    new PointF(canvasView.getX(), canvasView.getY()), false));
        }
        helpSteps.add(new TouchState(1, null, screenWidth * 3/4, screenHeight / 2.0f, 1000,
                new PointF(canvasView.getX(), canvasView.getY()), false));

        // Same tap-then-sweep pattern for toolbar child 2, this time ending at five sixths of the
        // width.
        v = quasatroToolbar.getChildAt(2);
        helpSteps.add(new TouchState(0, quasatroToolbar, v.getX() + v.getWidth() / 2, 0, 200,
                new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2), false));
        helpSteps.add(new TouchState(1, quasatroToolbar, v.getX() + v.getWidth() / 2, 0, 1000,
                new PointF(quasatroToolbar.getX(), screenHeight - quasatroToolbar.getHeight() * 2), false));
        helpSteps.add(new TouchState(0, null, screenWidth / 2.0f, screenHeight / 2.0f, 200,
                new PointF(canvasView.getX(), canvasView.getY()), false));
        for (i = screenWidth / 2.0f; i <= screenWidth * 5 / 6; i+=screenWidth/80.0f) {
            helpSteps.add(new TouchState(2, null, i, screenHeight / 2.0f, 10,
                    new PointF(canvasView.getX(), canvasView.getY()), false));
        }
        helpSteps.add(new TouchState(1, null, screenWidth * 5/6, screenHeight / 2.0f, 1000,
                new PointF(canvasView.getX(), canvasView.getY()), false));

        // Repeats the last entry at the same point with a longer 2000 duration.
        helpSteps.add(new TouchState(1, null, screenWidth * 5/6, screenHeight / 2.0f, 2000,
                new PointF(canvasView.getX(), canvasView.getY()), false));

        // Playback restarts from the first queued step.
        stepIndex = 0;
        playHelpStep(false);

    }

    @Override
    protected void setLabels() {
        toolNameText.setText(getResources().getString(R.string.Shadow));
        applyText.setText(getResources().getString(R.string.Apply));
    }

    @Override
    protected Canvas createCanvas() {
        Canvas canvas = new Canvas();
        Layer initLayer = new Layer();
        canvas.setLayer(initLayer);
        canvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comp_new_resized)));
        RectF backgroundRect = initLayer.boundingRect();
        // Places the mask at fixed fractions of the background; a 1000x800 background at left 0
        // gives left 90.6, top 358.24, right 617.9, bottom 648.4.
        RectF maskRect = new RectF(backgroundRect.left + backgroundRect.width() * 0.0906f, backgroundRect.height() * 0.4478f, backgroundRect.left + backgroundRect.width() * 0.0906f + backgroundRect.width() * 0.5273f, backgroundRect.height() * 0.4478f + backgroundRect.height() * 0.3627f);
        int index = canvas.addLayer(new ForegroundLayer());
        canvas.setLayerImage(index, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shadow_mask)));
        // The index returned by addLayer selects the new foreground layer for its image and for
        // fitting it into maskRect.
        canvas.transformToRect(index, maskRect, true);

        return canvas;
    }

    @Override
    public void onLoopRestart() {
        super.onLoopRestart();

        // Back to the first item and half alpha, so each loop replays from the same starting
        // values.
        quasatroToolbar.setSelectedItem(0);
        canvas.layerAtIndex(0).setShadowAlpha(0.5f);

        if (shadowLayer != null) {
            refreshShadow();
        }
    }

    @Override
    protected int populateToolbar(List<ToolbarItem> labels) {
        labels.add(new ResourceItem(R.drawable.icn_move, getString(R.string.Move)));
        labels.add(new ResourceItem(R.drawable.icn_opacity, getString(R.string.Opacity)));
        labels.add(new ResourceItem(R.drawable.icn_add_blur, getString(R.string.Blur)));
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setTapListener(this);

        setDownListener(this);
        setMoveListener(this);

        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHelpText(v, getResources().getString(R.string.adjust_the_rectangle_to_create_shadow_shapes_adjust_the_strength_of_a_shadow_by_using_the_opacity_an), getResources().getString(R.string.drop_shadow));
        return v;
    }

    @Override
    public void refresh() {
        // Posts the check after 10 ms; since the check calls refresh again while views are
        // missing, this retries every 10 ms until layout is done.
        new Handler().postDelayed(new ShadowHelpLayoutCheck(this), 10);
    }

    @Override
    public void onTap(PointF point) {

        // The selected toolbar index is compared with ShadowFragment's mode constants to pick what
        // a tap changes.
        if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_MOVE) {
            // Moves the selected handles by the tap's offset from lastPoint, then syncs the
            // overlay to the layer's resulting quad.
            canvas.layerAtIndex(0).moveShadow(shadowLayer.getSelectedConnections(), new PointF(point.x - lastPoint.x, point.y - lastPoint.y));
            shadowLayer.setQuad(canvas.layerAtIndex(0).shadowQuad());
            canvasOverlay.invalidate();
        } else if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_OPACITY) {
            // A tap at x=300 on a 600-wide screen gives progress 50 and alpha 0.5; in blur mode
            // the same tap sets blur to 0.25.
            setProgressValue(100 * (point.x / screenWidth));
            canvas.layerAtIndex(0).setShadowAlpha(point.x / screenWidth);
        } else if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_BLUR) {
            setProgressValue(100 * (point.x / screenWidth));
            canvas.activeLayer().setShadowBlur(point.x / (screenWidth * 2));
        }

        // Stored after every tap so the next move is relative to this point.
        lastPoint = point;
        renderCanvas();
    }

    @Override
    public void onTouchDown(PointF point, boolean up) {

    }

    @Override
    public void onTouchMove(PointF point, boolean up) {
        // Only when the flag is set does it pick the handle nearest the point and reset progress
        // and the label.
        if (up) {
            shadowLayer.selectNearestHandle(point);
            setProgressValue(0);
            toolNameText.setText(getResources().getString(R.string.Shadow));
        }
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int index, int selectedIndex) {
        // Matches on the localized label; Opacity and Blur start the progress at 50, any other
        // item at 0.
        if (item.getLabel().equals(getString(R.string.Opacity))) {
            setProgressValue(50);
        } else if (item.getLabel().equals(getString(R.string.Blur))) {
            setProgressValue(50);
        } else {
            setProgressValue(0);
        }
    }

    @Override
    public void onWindowUpdated(RectF screenSize) {
        super.onWindowUpdated(screenSize);

        // Runs the setup only while no steps are queued, so later window updates after
        // buildKeyframes do not add another overlay.
        if (helpSteps == null || helpSteps.isEmpty()) {
            ForegroundLayer layer = canvas.activeLayer();
            layer.setShadowAlpha(0.5f);
            layer.initShadow();
            RectF rect = layer.boundingRect();
            shadowLayer = new QuadOverlay(new Quad(rect));
            shadowQuad = new Quad(rect);
            canvasOverlay.addLayer(shadowLayer);

            refresh();
        }
    }
}
