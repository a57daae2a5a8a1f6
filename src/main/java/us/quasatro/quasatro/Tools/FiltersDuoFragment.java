/*
 * Applies one of sixteen two-part filter presets to a canvas. The preset at toolbar position p (1
 * to 16) takes entry p - 1 from filterFIndices for the layer returned by layer(), addressed as
 * index -1, and entry p - 1 from filterSIndices for every indexed layer. In each entry, 'e'
 * selects EffectFilter, any other letter selects EffectGray, and the integer is passed to setType.
 * Thumbnails are rendered synchronously on a mini copy, while the live preview runs through
 * filteringTask on a screen-size copy and comes back in onFilteringDone. applyFunction rebuilds
 * the same filters on the full application canvas, and position 0 shows the unfiltered copy.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.FilterItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.Filters.EffectFilter;
import us.quasatro.quasatro.Filters.EffectGray;
import us.quasatro.quasatro.General.CanvasFilterTask;
import us.quasatro.quasatro.General.FilteringTask.BasicFilterListener;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.Validator.CanvasScale;

public class FiltersDuoFragment extends FilterFragment
        implements BasicFilterListener {

    /**
     * Slot 0 is bound to layer()'s image and slot i to layerAtIndex(i - 1), so each array holds
     * one more entry than the layer count. Their types are overwritten on each apply.
     */
    private EffectFilter[] effects;
    private EffectGray[] grayEffects;
    /**
     * Entry k serves toolbar position k + 1. Example: position 6 reads ('g', 6) here, so
     * grayEffects[0] gets type 6. It also reads ('e', 9) from filterSIndices, so every effects[i]
     * from 1 up gets type 9.
     */
    private final Pair[] filterFIndices = {
            new Pair<Character, Integer>('e', 3),
            new Pair<Character, Integer>('e', 5),
            new Pair<Character, Integer>('e', 2),
            new Pair<Character, Integer>('e', 7),
            new Pair<Character, Integer>('e', 9),
            new Pair<Character, Integer>('g', 6),
            new Pair<Character, Integer>('e', 16),
            new Pair<Character, Integer>('e', 13),
            new Pair<Character, Integer>('e', 14),
            new Pair<Character, Integer>('e', 12),
            new Pair<Character, Integer>('g', 1),
            new Pair<Character, Integer>('g', 3),
            new Pair<Character, Integer>('e', 21),
            new Pair<Character, Integer>('e', 19),
            new Pair<Character, Integer>('e', 27),
            new Pair<Character, Integer>('e', 17),
    };
    /**
     * Must keep the same length as filterFIndices and one fewer than the names in getToolbarItems,
     * since all three are indexed by the same preset number.
     */
    private final Pair[] filterSIndices = {
            new Pair<Character, Integer>('e', 1),
            new Pair<Character, Integer>('e', 3),
            new Pair<Character, Integer>('e', 4),
            new Pair<Character, Integer>('e', 5),
            new Pair<Character, Integer>('g', 10),
            new Pair<Character, Integer>('e', 9),
            new Pair<Character, Integer>('e', 7),
            new Pair<Character, Integer>('e', 17),
            new Pair<Character, Integer>('e', 24),
            new Pair<Character, Integer>('e', 22),
            new Pair<Character, Integer>('e', 15),
            new Pair<Character, Integer>('e', 30),
            new Pair<Character, Integer>('e', 18),
            new Pair<Character, Integer>('e', 23),
            new Pair<Character, Integer>('e', 16),
            new Pair<Character, Integer>('e', 12),

    };

    protected void apply(int position) {
        // Filters queued for the previous preset are dropped before the new pair is added.
        filteringTask.removeAll();
        ///first
        if ((Character) filterFIndices[position - 1].first == 'e') {
            effects[0].setType((int) filterFIndices[position - 1].second);
            filteringTask.addFilter(-1, effects[0]);
        } else {
            grayEffects[0].setType((int) filterFIndices[position - 1].second);
            filteringTask.addFilter(-1, grayEffects[0]);

        }
        ///second
        if ((Character) filterSIndices[position - 1].first == 'e') {
            for (int i = 1; i < effects.length; i++) {
                effects[i].setType((int) filterSIndices[position - 1].second);
                // Slot i feeds layer i - 1, so the queue keys run from -1 to layersCount - 1.
                // These are the same keys onFilteringDone reads back.
                filteringTask.addFilter(i - 1, effects[i]);
            }
        } else {
            for (int i = 1; i < grayEffects.length; i++) {
                grayEffects[i].setType((int) filterSIndices[position - 1].second);
                filteringTask.addFilter(i - 1, grayEffects[i]);
            }
        }
        filteringTask.toggle();
    }

    @Override
    protected int getToolID() {
        return 3;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_filters_duo;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context ctx) {
        List<ToolbarItem> result = new ArrayList<ToolbarItem>();
        // Index 0 is the unfiltered entry and index i + 1 names preset i, giving 17 names for the
        // 16 presets.
        String[] array = {
                ctx.getString(R.string.Original),
                ctx.getString(R.string.d_01),
                ctx.getString(R.string.d_02),
                ctx.getString(R.string.d_03),
                ctx.getString(R.string.d_04),
                ctx.getString(R.string.d_05),
                ctx.getString(R.string.d_06),
                ctx.getString(R.string.d_07),
                ctx.getString(R.string.d_08),
                ctx.getString(R.string.d_09),
                ctx.getString(R.string.d_10),
                ctx.getString(R.string.d_11),
                ctx.getString(R.string.d_12),
                ctx.getString(R.string.d_13),
                ctx.getString(R.string.d_14),
                ctx.getString(R.string.d_15),
                ctx.getString(R.string.d_16),
        };
        // Thumbnails are rendered from a mini-scale copy, not from the screen-size working canvas.
        Canvas canvas = quasatroCanvas.resize(CanvasScale.CANVAS_SCALE_MINI);
        result.add(new FilterItem(array[0], Renderer.exportBitmap(canvas)));

        // These local arrays shadow the fields and wrap the mini copy's images, leaving the live
        // preview filters untouched.
        EffectFilter[] effects = new EffectFilter[quasatroCanvas.layersCount() + 1];
        effects[0] = new EffectFilter(canvas.layer().image(), null);
        for (int i = 1; i < effects.length; ++i) {
            effects[i] = new EffectFilter(canvas.layerAtIndex(i - 1).image(), null);
        }

        EffectGray[] grayEffects = new EffectGray[quasatroCanvas.layersCount() + 1];
        grayEffects[0] = new EffectGray(canvas.layer().image(), null);
        for (int i = 1; i < grayEffects.length; ++i) {
            grayEffects[i] = new EffectGray(canvas.layerAtIndex(i - 1).image(), null);
        }

        for (int i = 0; i < array.length - 1; ++i) {
            // Each preset writes its images into its own clone of the mini copy.
            Canvas resultCanvas = canvas.clone();
            //first
            if ((Character) filterFIndices[i].first == 'e') {
                effects[0].setType((int) filterFIndices[i].second);
                // process() runs inline here, unlike apply, which queues the work on
                // filteringTask.
                resultCanvas.setLayerImage(-1, effects[0].process());
            } else {
                grayEffects[0].setType((int) filterFIndices[i].second);
                resultCanvas.setLayerImage(-1, grayEffects[0].process());
            }
            //second
            if ((Character) filterSIndices[i].first == 'e') {
                for (int j = 1; j < effects.length; ++j) {
                    effects[j].setType((int) filterSIndices[i].second);
                    resultCanvas.setLayerImage(j - 1, effects[j].process());
                }
            } else {
                for (int j = 1; j < grayEffects.length; ++j) {
                    grayEffects[j].setType((int) filterSIndices[i].second);
                    resultCanvas.setLayerImage(j - 1, grayEffects[j].process());
                }
            }
            //add result
            result.add(new FilterItem(array[i + 1], Renderer.exportBitmap(resultCanvas)));
        }
        return result;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // The working canvas is screen-sized, and constCanvas keeps an unfiltered copy for
        // returning to position 0.
        quasatroCanvas = canvas.resize(CanvasScale.CANVAS_SCALE_SCREEN);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        effects = new EffectFilter[quasatroCanvas.layersCount() + 1];
        grayEffects = new EffectGray[quasatroCanvas.layersCount() + 1];

        // These filters are built after super.onCreateView, against the screen-size working
        // canvas's current images.
        effects[0] = new EffectFilter(quasatroCanvas.layer().image(), null);
        for (int i = 1; i < effects.length; ++i) {
            effects[i] = new EffectFilter(quasatroCanvas.layerAtIndex(i - 1).image(), null);
        }
        grayEffects[0] = new EffectGray(quasatroCanvas.layer().image(), null);
        for (int i = 1; i < grayEffects.length; ++i) {
            grayEffects[i] = new EffectGray(quasatroCanvas.layerAtIndex(i - 1).image(), null);
        }

        // A preset that is already selected when the view is built gets applied straight away,
        // after the filters above exist.
        if (quasatroToolbar.getSelectedItem() != 0) {
            apply(quasatroToolbar.getSelectedItem());
        }

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
        return view;
    }

    @Override
    protected StateBase applyFunction() {
        // Position 0 leaves the application canvas unchanged and yields no state.
        if (quasatroToolbar.getSelectedItem() == 0) {
            return null;
        } else {
            // Fresh filters are bound to the full application canvas rather than the screen-size
            // preview, using the same preset entries.
            Canvas originalCanvas = QuasatroApplication.get().getCanvas();
            BasicFilter fb = null;
            if ((Character) filterFIndices[quasatroToolbar.getSelectedItem() - 1].first == 'e') {
                fb = new EffectFilter(originalCanvas.layer().image(), null);
                ((EffectFilter) fb).setType(((int) filterFIndices[quasatroToolbar.getSelectedItem() - 1].second));
            } else {
                fb = new EffectGray(originalCanvas.layer().image(), null);
                ((EffectGray) fb).setType(((int) filterFIndices[quasatroToolbar.getSelectedItem() - 1].second));
            }

            // Keys 0 to n - 1 are layer indices, where n is effects.length - 1, the working
            // canvas's layer count.
            HashMap<Integer, BasicFilter> items = new HashMap<Integer, BasicFilter>();
            if ((Character) filterSIndices[quasatroToolbar.getSelectedItem() - 1].first == 'e') {
                for (int i = 0; i < effects.length - 1; ++i) {
                    items.put(i, new EffectFilter(originalCanvas.layerAtIndex(i).image(), null));
                    ((EffectFilter) items.get(i)).setType(((int) filterSIndices[quasatroToolbar.getSelectedItem() - 1].second));
                }
            } else {
                for (int i = 0; i < effects.length - 1; ++i) {
                    items.put(i, new EffectGray(originalCanvas.layerAtIndex(i).image(), null));
                    ((EffectGray) items.get(i)).setType(((int) filterSIndices[quasatroToolbar.getSelectedItem() - 1].second));
                }
            }
            return CanvasFilterTask.filterCanvas(originalCanvas, fb, items);
        }
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int id) {
        if (position != 0) {
            // Any nonzero position queues that preset on the live preview.
            apply(position);
            return;
        } else {
            // Restores from a clone so constCanvas itself stays unfiltered for later resets. The
            // filters are dropped so a run still going is not shown.
            filteringTask.removeAll();
            quasatroCanvas = constCanvas.clone();
            redraw();
        }
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> images) {
        // Starts at -1 so the layer fed by slot 0 is written back along with every indexed layer.
        // A single redraw follows all the writes.
        for (int i = -1; i < quasatroCanvas.layersCount(); ++i) {
            quasatroCanvas.setLayerImage(i, images.get(i));
        }
        redraw();
    }

}
