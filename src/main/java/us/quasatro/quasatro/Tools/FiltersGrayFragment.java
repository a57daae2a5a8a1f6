/*
 * Shows one numbered gray style per toolbar entry on a screen-sized canvas and, on confirm, runs
 * the chosen style again on the application's full canvas. effects holds one EffectGray for the
 * base layer and one for each extra layer, all sharing a type. apply queues them under keys -1, 0,
 * 1…, and onFilteringDone copies the results back by those keys. constCanvas keeps an unfiltered
 * clone for entry 0, and onCreateView must fill effects before apply or applyFunction reads it.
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
import us.quasatro.quasatro.Filters.EffectGray;
import us.quasatro.quasatro.General.CanvasFilterTask;
import us.quasatro.quasatro.General.FilteringTask.BasicFilterListener;
import us.quasatro.quasatro.General.QuasatroApplication;

public class FiltersGrayFragment extends FilterFragment implements BasicFilterListener {
	/**
	 * Slot 0 is the base layer (key -1) and slot k is layer k-1. The length is layersCount()+1.
	 */
	private EffectGray[] effects;
	
	/**
	 * Drops earlier filters so only this type runs. i++ hands out -1, 0, 1… in step with the
	 * array.
	 */
	private void apply(int type) {
		filteringTask.removeAll();
		int i = -1;
		for (EffectGray effect : effects) {
			effect.setType(type);
			filteringTask.addFilter(i++, effect);
		}
	}
	
	@Override
	protected StateBase applyFunction() {
		StateBase state = null;
		// Returns null while entry 0 is selected. Otherwise it builds new gray filters over the
		// application's canvas, copying each type from effects: effects[0] gives the base type and
		// effects[i+1] the type of layer i.
		if (quasatroToolbar.getSelectedItem() != 0) {
			Canvas c = QuasatroApplication.get().getCanvas();
			HashMap<Integer, BasicFilter> filters = new HashMap<Integer, BasicFilter>();
			EffectGray cFilter = new EffectGray(c.layer().image(), null);
			cFilter.setType(effects[0].getType());
			EffectGray filter;
			// The count comes from the screen canvas, while the images come from c.
			for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
				filters.put(i, (filter = new EffectGray(c.layerAtIndex(i).image(), null)));
				filter.setType(effects[i + 1].getType());
			}
			state = CanvasFilterTask.filterCanvas(c, cFilter, filters);
		}
		return state;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_filters_gray;
	}

	@Override
	protected int getToolID() {
		return 3;
	}

	@Override
	protected List<ToolbarItem> getToolbarItems(Context context) {
		List<ToolbarItem> items = new ArrayList<ToolbarItem>();
		// Entry 0 is the original and entries 1 to 16 preview gray types 1 to 16, so the array
		// length sets how many types are offered.
		String titles[] = {
				context.getString(R.string.Original),
				context.getString(R.string.g_01),
				context.getString(R.string.g_02),
				context.getString(R.string.g_03),
				context.getString(R.string.g_04),
				context.getString(R.string.g_05),
				context.getString(R.string.g_06),
				context.getString(R.string.g_07),
				context.getString(R.string.g_08),
				context.getString(R.string.g_09),
				context.getString(R.string.g_10),
				context.getString(R.string.g_11),
				context.getString(R.string.g_12),
				context.getString(R.string.g_13),
				context.getString(R.string.g_14),
				context.getString(R.string.g_15),
				context.getString(R.string.g_16),
		};
		Canvas c = quasatroCanvas.resize(CANVAS_SCALE_MINI);
		items.add(new FilterItem(titles[0], Renderer.exportBitmap(c)));
		
		// One filter per layer, built on the mini canvas's images and reused for every type with
		// only setType changing.
		EffectGray[] combinations = new EffectGray[quasatroCanvas.layersCount() + 1];
		int i = 0;
		combinations[i++] = new EffectGray(c.layer().image(), null);
		for (; i < combinations.length; i++) {
			combinations[i] = new EffectGray(c.layerAtIndex(i - 1).image(), null);
		}
		for (i = 1; i < titles.length; i++) {
			// A fresh clone for each type keeps each preview independent. j starts at -1 so the
			// base layer is written first.
			Canvas cClone = c.clone();
			int j = -1;
			for (EffectGray param : combinations) {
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
		// This reads quasatroCanvas, so it must follow super.onCreateView.
		effects = new EffectGray[quasatroCanvas.layersCount() + 1];
		int i = 0;
		effects[i++] = new EffectGray(quasatroCanvas.layer().image(), null);
		for (; i < effects.length; i++) {
			effects[i] = new EffectGray(quasatroCanvas.layerAtIndex(i - 1).image(), null);
		}
		// A remembered nonzero selection is queued again here without a toggle().
		if (quasatroToolbar.getSelectedItem() != 0) {
			apply(quasatroToolbar.getSelectedItem());
		}
		popper.initViews(new int[]{R.id.top_toolbar}, new int[]{ R.id.quasatro_toolbar });
		return root;
	}
	
	@Override
	public void onFilteringDone(HashMap<Integer, Image> images) {
		int i = -1;
		// Starts at -1 so the base layer is copied back as well as each extra layer. A missing key
		// yields null from get.
		for (; i < quasatroCanvas.layersCount(); i++) {
			quasatroCanvas.setLayerImage(i, images.get(i));
		}
		redraw();
	}

	@Override
	public void onToolbarItemSelected(ToolbarItem item, int index, int prevIndex) {
		// Index 0 restores a clone of the untouched copy instead of filtering, and drops the filters
		// so a run still going is not shown.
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
