/*
 * Drives an eleven-setting color adjustment tool over a screen-scale preview canvas. It keeps one
 * saved set of adjustment values per layer in a map of bundles keyed by layer index, with -1 for
 * the background. Dragging turns the slider position into a value for the setting picked in the
 * toolbar, stores it in the active layer's bundle and restarts the filtering task. The task's
 * results are written back into the preview layers and redrawn. Switching layers saves the old
 * layer's values and rebuilds the filter from the untouched copy of the new layer, and applying
 * builds one full-size filter per saved bundle on the application's canvas.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;
import com.mibenex.blurphoto.blurpics.ActiveChangeListener;
import com.mibenex.blurphoto.blurpics.FilterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.Filters.AdjustFilter;
import us.quasatro.quasatro.Filters.Values.AdjustValues;
import us.quasatro.quasatro.General.CanvasFilterTask;
import us.quasatro.quasatro.General.FilteringTask;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction;
import us.quasatro.quasatro.General.Validator;

public class AdjustFragment extends FilterFragment implements ActiveChangeListener, FilteringTask.BasicFilterListener, UIInteraction.OnPan1FastListener {

    /**
     * Toolbar positions: each value matches the order in which getToolbarItems adds the items, so
     * the selected toolbar index picks the matching case in onPan1Fast.
     */
    public final static int BRIGHTNESS = 0;
    public final static int WARMTH = 1;
    public final static int CONTRAST = 2;
    public final static int HUE = 3;
    public final static int SATURATION = 4;
    public final static int TINT = 5;
    public final static int SEPIA = 6;
    public final static int EXPOSURE = 7;
    public final static int GAMMA = 8;
    public final static int HIGHLIGHTS = 9;
    public final static int SHADOW = 10;

    /**
     * Filter for the layer being edited; its params are the live values that onPan1Fast changes
     * and onActiveChanged saves.
     */
    private AdjustFilter activeFilter;

    /**
     * Saved adjustment values per layer index, -1 being the background; applyFunction builds one
     * full-size filter for every entry, whether or not its values were changed.
     */
    private HashMap<Integer, Bundle> bundles;

    /**
     * Seeds a bundle for the active layer only if none exists yet, so values already stored for it
     * are not replaced; the filter starts from them.
     */
    private void initAdjustFilter() {

        if (bundles == null) {
            bundles = new HashMap<>();
        }

        // When no bundle exists yet, null is passed here, and the entry below is then seeded from
        // the params the new filter reports.
        activeFilter = new AdjustFilter(quasatroCanvas.activeImage(), bundles.get(quasatroCanvas.activeIndex()));

        if (!bundles.containsKey(quasatroCanvas.activeIndex())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, activeFilter.getParams());
            bundles.put(quasatroCanvas.activeIndex(), bundle);
        }

        // Only the active layer's filter runs in the preview task, so any earlier filter is
        // removed first.
        filteringTask.removeAll();
        filteringTask.addFilter(quasatroCanvas.activeIndex(), activeFilter);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_adjust;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context appContext) {
        List<ToolbarItem> items = new ArrayList<>();

        items.add(new ResourceItem(R.drawable.icn_brightness, appContext.getString(R.string.Brightness)));
        items.add(new ResourceItem(R.drawable.icn_warmth, appContext.getString(R.string.Warmth)));
        items.add(new ResourceItem(R.drawable.icn_contrast, appContext.getString(R.string.Contrast)));
        items.add(new ResourceItem(R.drawable.icn_hue, appContext.getString(R.string.Hue)));
        items.add(new ResourceItem(R.drawable.icn_saturation, appContext.getString(R.string.Saturation)));
        items.add(new ResourceItem(R.drawable.icn_tint, appContext.getString(R.string.Tint)));
        items.add(new ResourceItem(R.drawable.icn_sepia, appContext.getString(R.string.Sepia)));
        items.add(new ResourceItem(R.drawable.icn_exposure, appContext.getString(R.string.Exposure)));
        items.add(new ResourceItem(R.drawable.icn_gamma, appContext.getString(R.string.Gamma)));
        items.add(new ResourceItem(R.drawable.icn_highlights, appContext.getString(R.string.Highlights)));
        items.add(new ResourceItem(R.drawable.icn_shadow, appContext.getString(R.string.Shadow)));

        return items;
    }

    @Override
    protected int getToolID() {
        return 4;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        // Shadows the field: these filters work on the application's full canvas, not the preview,
        // and the background filter stays null when -1 has no saved values.
        AdjustFilter activeFilter = null;
        if (bundles.containsKey(-1))
            activeFilter = new AdjustFilter(canvas.layer().image(), bundles.get(-1));
        HashMap<Integer, BasicFilter> additionalFilter = new HashMap<>();
        // Every other key is a foreground layer index and gets its own filter built from its saved
        // bundle.
        for (Integer ind : bundles.keySet()) {
            if (ind != -1)
                additionalFilter.put(ind, new AdjustFilter(canvas.layerAtIndex(ind).image(), bundles.get(ind)));
        }

        return CanvasFilterTask.filterCanvas(canvas, activeFilter, additionalFilter);
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // Edits run on a screen-scale copy, while constCanvas keeps an unfiltered clone so filters
        // restart from the original pixels rather than from an already adjusted preview.
        quasatroCanvas = canvas.resize(Validator.CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onActiveChanged(int newId, int oldId) {
        // A negative id or a non-text layer gets Background or Foreground, depending on whether
        // the active index is -1; a text layer gets Text.
        if (newId < 0 || !quasatroCanvas.layerAtIndex(newId).isText())
            communicator.setTitle(-1 == quasatroCanvas.activeIndex() ? getString(R.string.Background) : getString(R.string.Foreground));
        else
            communicator.setTitle(getString(R.string.Text));

        // The outgoing layer's current values are saved before the filter is replaced; this
        // expects oldId to have a bundle already, as initAdjustFilter or an earlier switch
        // creates.
        Bundle oldBundle = bundles.get(oldId);
        oldBundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, activeFilter.getParams());
        bundles.put(oldId, oldBundle);

        // A layer seen for the first time starts from default AdjustValues.
        if (!bundles.containsKey(newId)) {
            Bundle newBundle = new Bundle();
            newBundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, new AdjustValues());
            bundles.put(newId, newBundle);
        }

        // The filter reads from constCanvas so the new layer is adjusted from its unfiltered
        // image; -1 maps to the background layer.
        if (newId != -1)
            activeFilter = new AdjustFilter(constCanvas.layerAtIndex(newId).image(), bundles.get(newId));
        else
            activeFilter = new AdjustFilter(constCanvas.layer().image(), bundles.get(newId));

        // Moves the slider to the new layer's stored value for the current toolbar item.
        setActiveSliderValue();

        // Replaces the running filter with the new layer's filter and starts a filtering pass.
        filteringTask.removeAll();
        filteringTask.addFilter(newId, activeFilter);
        filteringTask.toggle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The mappings in onPan1Fast assume this 0 to 100 range.
        setSliderRange(0, 100);

        setSliderAbsValue(50);

        // Must come before setActiveSliderValue, which reads activeFilter.
        initAdjustFilter();

        setActiveSliderValue();

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});

        return root;
    }

    private void setActiveSliderValue() {
        // AdjustFilter turns the stored value of the selected setting back into a slider position.
        setSliderAbsValue(activeFilter.getActiveSliderValue(quasatroToolbar.getSelectedItem()));
    }

    @Override
    public void onPan1Fast(PointF delta, PointF current) {

        // Shifts the slider by the horizontal drag; the resulting position, not the delta, drives
        // the value below.
        setSliderValue(delta.x);
        AdjustValues values = activeFilter.getParams();

        // Each case maps the slider range 0 to 100 so that 50 gives the middle value. Brightness
        // and warmth give 50/100 - 0.5 = 0, over -0.5 to 0.5. Contrast runs from 0.5 to 1.5, with
        // 1.0 at 50. Hue runs from -2.5 to 2.5. Tint, sepia and exposure run from -1 to 1. Shadow
        // gives 6*50 - 300 = 0, over -300 to 300. Saturation runs from 0 to 2, gamma from 0.25 to
        // 1.75 with 1.0 at 50, and highlights from 0 to 1.
        switch (quasatroToolbar.getSelectedItem()) {
            case BRIGHTNESS:
                values.set_brightness((getSliderValue() / 100.0f) - 0.5f);
                break;
            case WARMTH:
                values.set_warmth((getSliderValue() / 100.0f) - 0.5f);
                break;
            case CONTRAST:
                values.set_contrast((getSliderValue() / 100.0f) + 0.5f);
                break;
            case HUE:
                values.set_hue((getSliderValue() / 20.0f) - 2.5f);
                break;
            case SATURATION:
                values.set_saturation((getSliderValue() / 50.0f));
                break;
            case TINT:
                values.set_tint((getSliderValue() / 50.0f) - 1.0f);
                break;
            case SEPIA:
                values.set_sepia((getSliderValue() / 50.0f) - 1.0f);
                break;
            case EXPOSURE:
                values.set_exposure((getSliderValue() / 50.0f) - 1.0f);
                break;
            case GAMMA:
                values.set_gamma(0.25f + (0.75f * getSliderValue() / 50.0f));
                break;
            case HIGHLIGHTS:
                values.set_highlights((getSliderValue() / 100.0f));
                break;
            case SHADOW:
                values.set_shadow((getSliderValue() * 6.0f) - 300.0f);
                break;
        }

        // Params are written back to the filter and into the active layer's bundle, so
        // applyFunction and later layer switches see them.
        activeFilter.setParams(values);

        Bundle activeBundle = bundles.get(quasatroCanvas.activeIndex());
        activeBundle.putSerializable(AdjustFilter.KEY_ADJUST_VALUES, activeFilter.getParams());
        bundles.put(quasatroCanvas.activeIndex(), activeBundle);

        // Restarts filtering with the new params; the result arrives in onFilteringDone.
        filteringTask.toggle();
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int id) {
        // Only the slider moves; the same filter and values stay active.
        setActiveSliderValue();
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> result) {
        // Each key is a layer index, so each result goes to the matching preview layer before a
        // single redraw.
        for (Integer ind : result.keySet()) {
            quasatroCanvas.setLayerImage(ind, result.get(ind));
        }
        redraw();
    }
}
