/*
 * Paints blend masks onto the layers of a working copy of a canvas, one active layer at a time.
 * initCanvases rebuilds the canvas from the handle that DoubleExposureFragment stores under
 * "dexposure_canvas", then clones it. Strokes go into a StrengthLineRenderer seeded with the
 * active layer's mask, and each accepted point writes the renderer's mask back to that layer.
 * Two-finger pan, pinch and rotate move, scale and turn the active layer's quad. On Done, every
 * layer's mask and quad is copied from the working copy to the rebuilt canvas before the screen is
 * popped.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.ActiveChangeListener;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.Layers.UndoRedoHandler;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.Canvas.StrengthLineRenderer;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction.OnDownListener;
import us.quasatro.quasatro.General.UIInteraction.OnNotDownListener;
import us.quasatro.quasatro.General.UIInteraction.OnPan1Listener;
import us.quasatro.quasatro.General.UIInteraction.OnPan2Listener;
import us.quasatro.quasatro.General.UIInteraction.OnPinchListener;
import us.quasatro.quasatro.General.UIInteraction.OnRotateListener;
import us.quasatro.quasatro.Utils.Magnifier;
import us.quasatro.quasatro.Utils.QuasatroSeekBar;
import us.quasatro.quasatro.Utils.QuasatroSeekBar.QuasatroSeekBarListener;

public class DoubleExpRefineFragment extends FilterFragment implements UndoRedoHandler, ActiveChangeListener,
        OnDownListener, OnNotDownListener, OnPan1Listener, OnPan2Listener, OnPinchListener, OnRotateListener,
        QuasatroSeekBarListener {

    /**
     * Canvas rebuilt from the passed handle. All editing happens on quasatroCanvas, and this
     * canvas receives the results only when Done is pressed.
     */
    private Canvas originalCanvas;
    private StrengthLineRenderer lineRenderer;
    /**
     * Pixel bounds of the image being painted. onPan1 uses them as the target quad when it maps a
     * touch point from the layer's on-screen quad into image coordinates.
     */
    private RectF initialRect;
    private QuasatroSeekBar strengthSeeker,  sizeSeeker;
    private Magnifier magnifier;

    @Override
    protected int getToolID() {
        return 14;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_drefine;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context ctx) {
        List<ToolbarItem> result = new ArrayList<ToolbarItem>();
        result.add(new ResourceItem(R.drawable.ic_brush,
                getString(R.string.Size), 1, 0));
        result.add(new ResourceItem(R.drawable.icn_brush_strenght,
                getString(R.string.Strength), 1, 0));
        result.add(new ResourceItem(R.drawable.ic_fill,
                getString(R.string.Fill)));
        result.add(new ResourceItem(R.drawable.ic_erase,
                getString(R.string.Erase)));
        return result;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 3;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // originalCanvas and quasatroCanvas are assigned only when arguments were passed;
        // otherwise this method leaves both untouched.
        if (argumentsBundle != null) {
            long duplicatedHandle = argumentsBundle.getLong("dexposure_canvas");
            originalCanvas = new Canvas(duplicatedHandle);
            quasatroCanvas = originalCanvas.clone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The renderer has to exist before updateImage, which seeds it with the active layer's
        // image or mask.
        lineRenderer = new StrengthLineRenderer();

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar,
                R.id.refine_size_bar, R.id.refine_strength_bar});
        updateImage();

        magnifier = view.findViewById(R.id.refine_magnifier);
        sizeSeeker = view.findViewById(R.id.refine_size_bar);
        sizeSeeker.init(canvasOverlay, this);
        strengthSeeker = view.findViewById(R.id.refine_strength_bar);
        strengthSeeker.init(canvasOverlay, this);
        // The strength bar previews the brush with a gradient whose radius follows the size bar's
        // progress, so the size bar must be initialised first. onSeekerButtonClicked refreshes the
        // radius in the same way.
        strengthSeeker.setGradientRadius(sizeSeeker.getProgress());
        return view;
    }

    @Override
    public void onActiveChanged(int newId, int oldId) {
        Image img = quasatroCanvas.activeImage();
        // When the selected layer changes, the renderer gets the new layer index and image size.
        // It is then reseeded with that layer's mask or image.
        lineRenderer.changeParams(quasatroCanvas.activeIndex(), img.width(), img.height());
        updateImage();
    }

    @Override
    public void onUndo() {
        lineRenderer.undo();
        // After the undo step, the renderer's active layer may differ from the canvas's, so
        // updateMask switches to it and rewrites that layer's mask. Nothing is reloaded when the
        // renderer has no mask.
        if (lineRenderer.currentMask() != null) {
            updateMask(lineRenderer.active());
        }
    }

    @Override
    public boolean canUndo() {
        return lineRenderer.canUndo();
    }

    @Override
    public void onRedo() {
        lineRenderer.redo();
        if (lineRenderer.currentMask() != null) {
            updateMask(lineRenderer.active());
        }
    }

    @Override
    public boolean canRedo() {
        return lineRenderer.canRedo();
    }

    private void updateImage() {
        // An existing blend mask seeds the renderer, and a layer without one starts from a copy of
        // its image. initialRect is always sized from the active image, not from the mask.
        Image img = Image.cloneImage(quasatroCanvas.activeImage());
        Image mask = quasatroCanvas.activeLayer().blendMask();
        lineRenderer.setActiveImage(Image.cloneImage(mask != null ? mask : img));
        initialRect = new RectF(0, 0, img.width(), img.height());
    }

    @Override
    public void onNotDown(PointF current) {
        magnifier.hide();
    }

    @Override
    public void onDown(PointF current) {
        updateLineParams();
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(quasatroCanvas.activeIndex(), delta);
    }

    @Override
    public void onPinch(float scale, PointF focus) {
        quasatroCanvas.zoom(quasatroCanvas.activeIndex(), scale, scale, focus);
    }

    @Override
    public void onRotate(float angle, PointF focus) {
        quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, focus, 0, 0, 1);
    }

    private void updateLineParams() {
        Image image = quasatroCanvas.activeImage();
        Quad selectedRect = quasatroCanvas.activeLayer().quad();
        // Brush size is made relative to the layer quad: the size progress is divided by the
        // longer of the left edge (ll to tl) and the bottom edge (ll to lr). Example: size 40 with
        // edges of 300 and 400 gives 40 / 400 = 0.1.
        float adjustSize = sizeSeeker.getProgress() / (float)Math.max(Math.sqrt(Math.pow(selectedRect.ll().x - selectedRect.tl().x, 2) + Math.pow(selectedRect.ll().y - selectedRect.tl().y, 2)),
                Math.sqrt(Math.pow(selectedRect.ll().x - selectedRect.lr().x, 2) + Math.pow(selectedRect.ll().y - selectedRect.lr().y, 2)));
        lineRenderer.addItem(adjustSize, quasatroCanvas.activeIndex(), image.width(), image.height());
    }

    private float getStrength() {
        Resources res = QuasatroApplication.get().getResources();
        // Strength is the bar's offset above the minimum brush dimension, scaled so that the full
        // range maps to 1.5. Example: minimum 10, range 90 and progress 55 give (55 - 10) * 1.5 /
        // 90 = 0.75.
        float progress = strengthSeeker.getProgress() - res.getDimensionPixelSize(R.dimen.refine_brush_min_size);
        float max = res.getDimensionPixelSize(R.dimen.refine_brush_max_minus_min_size);
        return progress * (1.5F / max);
    }

    @Override
    public void onPan1(PointF delta, PointF current) {
        // current is mapped through the layer quad into image pixels. Mode 1 is used when toolbar item
        // 3 (Erase) is selected and mode 0 otherwise. The layer and magnifier are updated only
        // when the renderer accepts the point.
        if (lineRenderer.addPoint(Image.findPointInImage(quasatroCanvas.activeLayer().quad(),
                        new Quad(initialRect), current, sizeSeeker.getProgress()),
                getStrength(),
                3 == quasatroToolbar.getSelectedItem() ? 1 : 0)) {
            // The layer shows the renderer's mask directly, so the stroke is visible while
            // painting.
            quasatroCanvas.activeLayer().setBlendMask(lineRenderer.currentMask());
            magnifier.drawCanvas(quasatroCanvas, current, sizeSeeker.getProgress());
        }
    }

    @Override
    public void onSeekerButtonClicked(boolean firstButton) {
        // Refreshes the strength bar's gradient with the current size, then passes 0 to
        // popper.show. That is the index at which initViews registered the main toolbar.
        strengthSeeker.setGradientRadius(sizeSeeker.getProgress());
        popper.show(0, 0, null);
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        super.onToolbarMenuClicked(item);
        switch (item.getItemId()) {
            case R.id.tool_done:
                //copy mask back to original canvas
                for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
                    ForegroundLayer src = quasatroCanvas.layerAtIndex(i);
                    ForegroundLayer dst = originalCanvas.layerAtIndex(i);
                    dst.setBlendMask(src.blendMask());
                    dst.applyQuad(src);
                }
                communicator.navigate(null, HistoryMode.POP, null);
                break;
        }
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int id) {
        // Every selection resets the slider to 0. Size passes 1 and Strength passes 2 to
        // popper.show, matching the order in which initViews registered refine_size_bar and
        // refine_strength_bar.
        setSliderAbsValue(0);
        if (position == 0) {
            popper.show(0, 1, null);
        } else if (1 == position) {
            popper.show(0, 2, null);
        }
    }

    private void updateMask(int active) {
        // The active index is switched first, so activeLayer and activeImage below refer to the
        // layer the renderer reported. Unlike in updateImage, initialRect here takes the mask's
        // size. The renderer's mask is also written back to the layer before the redraw.
        quasatroCanvas.setActiveIndex(active);
        Image mask = quasatroCanvas.activeLayer().blendMask();
        mask = Image.cloneImage(mask != null ? mask : Image.cloneImage(quasatroCanvas.activeImage()));
        lineRenderer.setActiveImage(mask);
        initialRect = new RectF(0, 0, mask.width(), mask.height());
        quasatroCanvas.activeLayer().setBlendMask(lineRenderer.currentMask());
        redraw();
    }

}
