/*
 * Applies a gray effect, plain or masked, whose strength the user sets with a horizontal pan.
 * Entry 1 runs Gray over the whole base layer; entries 2 and up run MaskGray with a mask from
 * DistanceTransform whose last argument is index-1, so entry 2 passes 1. Only the base layer (key
 * -1) is ever filtered, and the previews and the final apply follow the same index rule. params is
 * shared: the pan, a new selection and applyFunction each set its magnitude from the slider before
 * a filter uses it.
 */
package us.quasatro.quasatro.Tools;

import static us.quasatro.quasatro.General.Validator.CanvasScale.CANVAS_SCALE_MINI;
import static us.quasatro.quasatro.General.Validator.CanvasScale.CANVAS_SCALE_SCREEN;

import android.content.Context;
import android.graphics.PointF;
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
import us.quasatro.quasatro.Filters.DistanceTransform;
import us.quasatro.quasatro.Filters.Gray;
import us.quasatro.quasatro.Filters.MaskGray;
import us.quasatro.quasatro.Filters.Values.GrayValues;
import us.quasatro.quasatro.General.CanvasFilterTask;
import us.quasatro.quasatro.General.FilteringTask.BasicFilterListener;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction.OnPan1FastListener;

public class GrayFragment extends FilterFragment implements BasicFilterListener, OnPan1FastListener {
	private Gray gray;
	private MaskGray maskGray;
	/**
	 * Holds whichever of gray or maskGray is queued. It is swapped in onToolbarItemSelected and
	 * read in onPan1Fast.
	 */
	private BasicFilter activeFilter;
	private GrayValues params;
	/**
	 * Layer mask of the screen canvas, taken once. Each masked entry rebuilds maskGray's mask from
	 * it.
	 */
	private Image mask;
	
	/**
	 * Reads quasatroCanvas, constCanvas and the toolbar selection, so it must run after
	 * super.onCreateView has set them up.
	 */
	private void initGrayFilter() {
		params = new GrayValues();
		mask = Renderer.exportMask(quasatroCanvas);
		// Both filters read constCanvas's base image, so each run starts from the unfiltered base
		// and not from the last result.
		gray = new Gray(constCanvas.layer().image(), null);
		maskGray =  new MaskGray(constCanvas.layer().image(), null);
		maskGray.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));
		// Any selection other than 1, including 0, picks maskGray. With 0 nothing is queued, so
		// the choice only matters once an entry is picked.
		activeFilter = quasatroToolbar.getSelectedItem() == 1 ? gray : maskGray;
	}
	
	@Override
	protected StateBase applyFunction() {
		StateBase state = null;
		if (quasatroToolbar.getSelectedItem() != 0) {
			Canvas c = QuasatroApplication.get().getCanvas();
			MaskGray cGray = new MaskGray(c.layer().image(), null);
			Gray gray = new Gray(c.layer().image(), null);
			// The magnitude is the slider value over 100, so a slider at 50 gives 0.5.
			params.setMagnitude(getSliderValue() / 100f);
			if (1 == quasatroToolbar.getSelectedItem()) {
				gray.setParams(params);
				state = CanvasFilterTask.filterCanvas(c, gray, null);
			} else {
				cGray.setParams(params);
				// The mask is rebuilt from c instead of reusing the mask field, with the same
				// index-1 rule as the toolbar.
				cGray.setMask(DistanceTransform.getMask(Renderer.exportMask(c), c.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));
				state = CanvasFilterTask.filterCanvas(c, cGray, null);
			}
		}
		return state;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_gray;
	}

	@Override
	protected int getToolID() {
		return 2;
	}

	@Override
	protected List<ToolbarItem> getToolbarItems(Context context) {
		List<ToolbarItem> items = new ArrayList<ToolbarItem>();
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
		};
		Canvas c = quasatroCanvas.resize(CANVAS_SCALE_MINI);
		Canvas cGray = c.clone();
		
		// cGray is exported both before and after filtering, which gives entry 0 and entry 1 from
		// a single clone.
		items.add(new FilterItem(titles[0], Renderer.exportBitmap(cGray)));
		cGray.setLayerImage(-1, new Gray(cGray.layer().image(), null).process());
		items.add(new FilterItem(titles[1], Renderer.exportBitmap(cGray)));
		
		Canvas cMask = c.clone();
		Image mask = Renderer.exportMask(cMask);
		MaskGray fMask = new MaskGray(cMask.layer().image(), null);
		// Entry i uses mask argument i-1, so entry 2 uses 1, matching initGrayFilter and
		// onToolbarItemSelected. cMask and fMask are replaced after each export so that every
		// preview starts from the unfiltered c.
		for (int i = 2; i < titles.length; i++) {
			fMask.setMask(DistanceTransform.getMask(mask, cMask.layersCount() != 0, i - 1));
			cMask.setLayerImage(-1, fMask.process());
			items.add(new FilterItem(titles[i], Renderer.exportBitmap(cMask)));
			cMask = c.clone();
			fMask = new MaskGray(cMask.layer().image(), null);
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

		initGrayFilter();
		// A remembered nonzero selection is queued on the base key and run, and the slider is set
		// back to that filter's own value.
		if (quasatroToolbar.getSelectedItem() != 0) {
			filteringTask.addFilter(-1, activeFilter);
			setSliderAbsValue(activeFilter.getActiveSliderValue(0));
			filteringTask.toggle();
		} else {
			setSliderAbsValue(0f);
		}
		popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
		return root;
	}
	
	@Override
	public void onFilteringDone(HashMap<Integer, Image> images) {
		// Only key -1 is read, because filters are only ever queued under -1.
		quasatroCanvas.setLayerImage(-1, images.get(-1));
		redraw();
	}
	
	@Override
	public void onPan1Fast(PointF delta, PointF current) {
		if (quasatroToolbar.getSelectedItem() != 0) {
			// The horizontal pan distance moves the slider, and the magnitude follows it.
			setSliderValue(delta.x);
			params.setMagnitude(getSliderValue() / 100f);
			// The same params object is handed over again after each change, then filtering is
			// triggered.
			activeFilter.setParams(params);
			filteringTask.toggle();
		}
	}

	@Override
	public void onToolbarItemSelected(ToolbarItem item, int index, int prevIndex) {
		// Clearing first keeps at most one filter queued at key -1.
		filteringTask.removeAll();
		if (index == 0) {
			// Entry 0 puts back the unfiltered base image from constCanvas instead of running a
			// filter.
			quasatroCanvas.setLayerImage(-1, constCanvas.layer().image());
			setSliderAbsValue(0f);
			redraw();
		} else {
			// Each new pick starts at half strength. Slider 50 and magnitude 0.5 are set
			// separately here and must agree with the value over 100 rule.
			setSliderAbsValue(50f);
			if (index == 1) {
				activeFilter = gray;
			} else {
				maskGray.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, index - 1));
				activeFilter = maskGray;
			}
			params.setMagnitude(0.5f);
			activeFilter.setParams(params);
			filteringTask.addFilter(-1, activeFilter);
			filteringTask.toggle();
		}
	}

}
