/*
 * Previews a background blur on a screen-scale canvas and applies it at full size. The toolbar has
 * three kinds of entry: 0 keeps the original, 1 blurs the whole background, and each later entry
 * blurs through a mask that DistanceTransform makes from the foreground layers, using the entry
 * index minus one as its variant. Dragging sets a radius from the slider and reruns the filtering
 * task, whose background result replaces the preview's. Applying rescales that radius to the full
 * image and caps it.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.FilterItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;
import com.mibenex.blurphoto.blurpics.FilterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.Filters.Blur;
import us.quasatro.quasatro.Filters.DistanceTransform;
import us.quasatro.quasatro.Filters.MaskBlur;
import us.quasatro.quasatro.Filters.Values.BlurValues;
import us.quasatro.quasatro.General.CanvasFilterTask;
import us.quasatro.quasatro.General.FilteringTask;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction;
import us.quasatro.quasatro.General.Validator;

public class BlurFragment extends FilterFragment implements FilteringTask.BasicFilterListener, UIInteraction.OnPan1FastListener {

    /**
     * Radius shared with the active filter; onPan1Fast and onToolbarItemSelected set it, and
     * applyFunction reuses the object at full size.
     */
    private BlurValues values;

    /**
     * Foreground mask of the preview, computed once in initBlurFilter and reused whenever the mask
     * variant changes.
     */
    private Image mask;

    private Blur blur;

    /**
     * Largest preview radius: the apply maximum scaled down to the preview width, then capped by
     * blur_tool_max.
     */
    private int blurVal;

    /**
     * Upper bound on the radius used by applyFunction.
     */
    private int maxBlurVal;

    private MaskBlur maskBlur;
    /**
     * Either blur or maskBlur, chosen by the toolbar item.
     */
    private BasicFilter activeFilter;

    private void initBlurFilter() {
        values = new BlurValues();

        mask = Renderer.exportMask(quasatroCanvas);

        // Both filters read the unfiltered background from constCanvas and start at half the
        // preview maximum, which matches slider position 50.
        blur = new Blur(constCanvas.layer().image(), null);
        BlurValues blurValues = blur.getParams();
        blurValues.setRadius(blurVal / 2);
        blur.setParams(blurValues);

        maskBlur = new MaskBlur(constCanvas.layer().image(), null);
        BlurValues maskBlurValues = blur.getParams();
        maskBlurValues.setRadius(blurVal / 2);
        maskBlur.setParams(maskBlurValues);

        // The second argument reports whether any foreground layers exist. The variant is the
        // current toolbar item minus one, and item 1 is the plain blur, as in onToolbarItemSelected.
        maskBlur.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));

        // Item 1 uses the plain blur; every other item, 0 included, gets maskBlur here, but
        // onCreateView adds no filter for item 0.
        activeFilter = (quasatroToolbar.getSelectedItem() == 1) ? blur : maskBlur;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_blur;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context appContext) {
        String[] labels = new String[]{
                appContext.getString(R.string.Original),
                appContext.getString(R.string.b_01),
                appContext.getString(R.string.b_02),
                appContext.getString(R.string.b_03),
                appContext.getString(R.string.b_04),
                appContext.getString(R.string.b_05),
                appContext.getString(R.string.b_06),
                appContext.getString(R.string.b_07),
                appContext.getString(R.string.b_08),
                appContext.getString(R.string.b_09),
                appContext.getString(R.string.b_10),
                appContext.getString(R.string.b_11)
        };

        List<ToolbarItem> items = new ArrayList<>();

        // Thumbnails use a small copy. Item 1 uses Blur with its default params, and the rest use
        // MaskBlur with variants 1 to 10 from a single mask of this copy.
        Canvas canvas = quasatroCanvas.resize(Validator.CanvasScale.CANVAS_SCALE_MINI);

        Canvas preview = canvas.clone();

        items.add(new FilterItem(labels[0], Renderer.exportBitmap(preview)));

        Blur blur = new Blur(preview.layer().image(), null);
        preview.setLayerImage(-1, blur.process());

        items.add(new FilterItem(labels[1], Renderer.exportBitmap(preview)));

        preview.forceRelease();

        Image mask = Renderer.exportMask(canvas);

        for (int i = 2; i < labels.length; i++) {
            Canvas tmp = canvas.clone();
            MaskBlur mb = new MaskBlur(tmp.layer().image(), null);
            mb.setMask(DistanceTransform.getMask(mask, tmp.layersCount() != 0, i - 1));
            tmp.setLayerImage(-1, mb.process());

            items.add(new FilterItem(labels[i], Renderer.exportBitmap(tmp)));

            tmp.forceRelease();
        }

        return items;
    }

    @Override
    protected int getToolID() {
        return 1;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    protected StateBase applyFunction() {
        // Original leaves the canvas as it is and returns no state.
        if (quasatroToolbar.getSelectedItem() == 0) return null;
        int matrixSize;
        Canvas canvas = QuasatroApplication.get().getCanvas();
        // Scales the preview radius to full size. For example, slider 50, blurVal 25 and a canvas
        // four times the preview width give 0.5 * 25 * 4 = 50, which is then capped by maxBlurVal.
        matrixSize = (int) ((getSliderValue() / 100f) * blurVal
                * (canvas.layer().image().width() / quasatroCanvas.layer().image().width()));


        MaskBlur maskBlur = new MaskBlur(canvas.layer().image(), null);
        Blur blur = new Blur(canvas.layer().image(), null);

        values.setRadius(matrixSize);
        if (values.getRadius() > maxBlurVal) values.setRadius(maxBlurVal);

        if (quasatroToolbar.getSelectedItem() == 1) {
            blur.setParams(values);
            return CanvasFilterTask.filterCanvas(canvas, blur, null);
        } else {
            maskBlur.setParams(values);
            // The mask is rebuilt from the full canvas so it matches the full-size image.
            maskBlur.setMask(DistanceTransform.getMask(Renderer.exportMask(canvas), canvas.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));
            return CanvasFilterTask.filterCanvas(canvas, maskBlur, null);
        }
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // constCanvas holds the unblurred preview that the filters and the Original item read
        // from.
        quasatroCanvas = canvas.resize(Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // For example, an apply maximum of 100 with a canvas four times the preview width gives a
        // preview radius of 25, before the blur_tool_max cap.
        maxBlurVal = getResources().getInteger(R.integer.blur_apply_max);
        blurVal = (int) (maxBlurVal / (QuasatroApplication.get().getCanvas().layer().image().width()
                / quasatroCanvas.layer().image().width()));
        blurVal = Math.min(blurVal, getResources().getInteger(R.integer.blur_tool_max));

        // Needs blurVal set above, since both filters start at blurVal / 2.
        initBlurFilter();

        // The starting item gets an immediate filtering pass; for Original the slider just rests
        // at 0.
        if (quasatroToolbar.getSelectedItem() != 0) {
            filteringTask.addFilter(-1, activeFilter);
            filteringTask.toggle();
        } else {
            setSliderAbsValue(0);
        }

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});

        return root;
    }

    @Override
    public void onPan1Fast(PointF delta, PointF current) {

        // No filter runs for Original, so drags do nothing.
        if (quasatroToolbar.getSelectedItem() == 0) return;

        setSliderValue(delta.x);

        // The radius is the slider fraction of blurVal: slider 80 with blurVal 25 gives 20.
        values.setRadius((int) ((getSliderValue() / 100.0f) * blurVal));

        activeFilter.setParams(values);

        filteringTask.toggle();
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int id) {
        // Any running filter is dropped before switching.
        filteringTask.removeAll();

        if (position == 0) {
            // Original restores the unblurred background from constCanvas without filtering.
            quasatroCanvas.setLayerImage(-1, constCanvas.layer().image());
            setSliderAbsValue(0);
            redraw();
        } else {
            // Slider 50 and radius blurVal / 2 agree, since onPan1Fast maps 50 to half of blurVal.
            setSliderAbsValue(50);

            if (position == 1) {
                activeFilter = blur;
            } else {
                maskBlur.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, position - 1));
                activeFilter = maskBlur;
            }

            values.setRadius(blurVal / 2);
            activeFilter.setParams(values);

            filteringTask.addFilter(-1, activeFilter);
            filteringTask.toggle();
        }
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> result) {
        // Only key -1 is read, as every filter here is added for the background.
        quasatroCanvas.setLayerImage(-1, result.get(-1));
        redraw();
    }
}
