/*
 * Shows one numbered effect per toolbar entry on a screen-sized canvas and, on confirm, runs the
 * chosen effect again on the application's full canvas. effects holds one filter for the base
 * layer and one for each extra layer, all set to the same type. apply queues them on filteringTask
 * under keys -1, 0, 1…, and onFilteringDone writes the returned images back under those same keys.
 * The mini previews are built separately in getToolbarItems from a resized copy, and constCanvas
 * keeps an unfiltered clone so entry 0 can restore it. onCreateView fills effects, so it must run
 * before apply or applyFunction.
 */
package us.quasatro.quasatro.Tools;

import static us.quasatro.quasatro.General.Validator.CanvasScale.CANVAS_SCALE_MINI;
import static us.quasatro.quasatro.General.Validator.CanvasScale.CANVAS_SCALE_SCREEN;

import android.content.Context;
import android.os.Bundle;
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
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.Filters.EffectFilter;
import us.quasatro.quasatro.General.CanvasFilterTask;
import us.quasatro.quasatro.General.FilteringTask.BasicFilterListener;
import us.quasatro.quasatro.General.QuasatroApplication;

public class FiltersEffectFragment extends FilterFragment implements BasicFilterListener {
	/**
	 * Slot 0 filters the base layer (key -1) and slot k filters layer k-1. The length is
	 * layersCount()+1, fixed when onCreateView runs.
	 */
	private EffectFilter[] effects;
	
	/**
	 * Clears the queue first, so only the newest type is run. The post-increment passes the old
	 * value of i, so with two extra layers the keys are -1, 0, 1, which matches the -1 that
	 * setLayerImage uses for the base layer.
	 */
	private void apply(int type) {
		filteringTask.removeAll();
		int i = -1;
		for (EffectFilter effect : effects) {
			effect.setType(type);
			filteringTask.addFilter(i++, effect);
		}
	}
	
	@Override
	protected StateBase applyFunction() {
		// Builds fresh filters on the application's canvas instead of the screen-sized
		// quasatroCanvas, copying each chosen type from effects. Returns null while the original
		// is selected.
		StateBase state = null;
		if (quasatroToolbar.getSelectedItem() != 0) {
			Canvas c = QuasatroApplication.get().getCanvas();
			HashMap<Integer, BasicFilter> filters = new HashMap<Integer, BasicFilter>();
			EffectFilter cFilter = new EffectFilter(c.layer().image(), null);
			cFilter.setType(effects[0].getType());
			EffectFilter filter;
			// effects[i+1] belongs to layer i, the same one-place offset used when effects was
			// built. The loop bound comes from the screen canvas, not from c.
			for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
				filters.put(i, (filter = new EffectFilter(c.layerAtIndex(i).image(), null)));
				filter.setType(effects[i + 1].getType());
			}
			// The base filter and the per-layer map, keyed from 0 by layer index, are passed
			// separately.
			state = CanvasFilterTask.filterCanvas(c, cFilter, filters);
		}
		return state;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_filters_effect;
	}

	@Override
	protected int getToolID() {
		return 3;
	}

	@Override
	protected List<ToolbarItem> getToolbarItems(Context context) {
		List<ToolbarItem> items = new ArrayList<ToolbarItem>();
		// Entry 0 is the untouched image and entry k (1 to 30) previews effect type k, so the
		// length of this array sets how many types are offered.
		String titles[] = {
				context.getString(R.string.Original),
				context.getString(R.string.e_01),
				context.getString(R.string.e_02),
				context.getString(R.string.e_03),
				context.getString(R.string.e_04),
				context.getString(R.string.e_05),
				context.getString(R.string.e_06),
				context.getString(R.string.e_07),
				context.getString(R.string.e_08),
				context.getString(R.string.e_09),
				context.getString(R.string.e_10),
				context.getString(R.string.e_11),
				context.getString(R.string.e_12),
				context.getString(R.string.e_13),
				context.getString(R.string.e_14),
				context.getString(R.string.e_15),
				context.getString(R.string.e_16),
				context.getString(R.string.e_17),
				context.getString(R.string.e_18),
				context.getString(R.string.e_19),
				context.getString(R.string.e_20),
				context.getString(R.string.e_21),
				context.getString(R.string.e_22),
				context.getString(R.string.e_23),
				context.getString(R.string.e_24),
				context.getString(R.string.e_25),
				context.getString(R.string.e_26),
				context.getString(R.string.e_27),
				context.getString(R.string.e_28),
				context.getString(R.string.e_29),
				context.getString(R.string.e_30),
		};
		// Every preview is rendered from this mini-scale copy c rather than from the screen
		// canvas.
		Canvas c = quasatroCanvas.resize(CANVAS_SCALE_MINI);
		items.add(new FilterItem(titles[0], Renderer.exportBitmap(c)));
		
		// One filter object per layer is reused for every type, and only its type changes between
		// passes. Its input images are c's, which are never overwritten.
		EffectFilter[] combinations = new EffectFilter[quasatroCanvas.layersCount() + 1];
		int i = 0;
		combinations[i++] = new EffectFilter(c.layer().image(), null);
		for (; i < combinations.length; i++) {
			combinations[i] = new EffectFilter(c.layerAtIndex(i - 1).image(), null);
		}
		for (i = 1; i < titles.length; i++) {
			// Each type starts from a fresh clone of c, so one preview's output never feeds the
			// next. j runs -1, 0, 1… in step with combinations, as in apply.
			Canvas cClone = c.clone();
			int j = -1;
			for (EffectFilter param : combinations) {
				param.setType(i);
				cClone.setLayerImage(j++, param.process());
			}
			items.add(new FilterItem(titles[i], Renderer.exportBitmap(cClone)));
		}
		return items;
	}

	@Override
	protected int getToolbarSelectedItem() {
		return 0;
	}

	@Override
	protected void initCanvases(Canvas canvas) {
		quasatroCanvas = canvas.resize(CANVAS_SCALE_SCREEN);
		constCanvas = quasatroCanvas.clone();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// This reads quasatroCanvas, so it must come after super.onCreateView.
		effects = new EffectFilter[quasatroCanvas.layersCount() + 1];
		int i = 0;
		effects[i++] = new EffectFilter(quasatroCanvas.layer().image(), null);
		for (; i < effects.length; i++) {
			effects[i] = new EffectFilter(quasatroCanvas.layerAtIndex(i - 1).image(), null);
		}
		// A nonzero selection is only queued here, and no toggle() follows it as it does in
		// onToolbarItemSelected.
		if (quasatroToolbar.getSelectedItem() != 0) {
			apply(quasatroToolbar.getSelectedItem());
		}
		popper.initViews(new int[]{R.id.top_toolbar}, new int[]{ R.id.quasatro_toolbar });
		return root;
	}
	
	@Override
	public void onFilteringDone(HashMap<Integer, Image> images) {
		int i = -1;
		// The loop starts at -1 so that the base layer is written along with each extra layer. A
		// key missing from images makes get return null.
		for (; i < quasatroCanvas.layersCount(); i++) {
			quasatroCanvas.setLayerImage(i, images.get(i));
		}
		redraw();
	}

	@Override
	public void onToolbarItemSelected(ToolbarItem item, int index, int prevIndex) {
		// Index 0 restores from the untouched copy instead of filtering, and drops the filters so a
		// run still going is not shown. A clone is used so later filtering can't change constCanvas.
		if (index != 0) {
			apply(index);
			filteringTask.toggle();
		} else {
			filteringTask.removeAll();
			quasatroCanvas = constCanvas.clone();
			redraw();
		}
	}
}
