/*
 * Works as a menu of three filter families: each toolbar entry shows a mini preview of one sample
 * style, and picking one navigates to the matching detailed fragment. getToolbarItems builds the
 * Gray, Effect and Duo previews on separate clones of one mini canvas. onToolbarItemSelected maps
 * the picked index into the classes array, so the toolbar order and the order of that array must
 * stay the same. Unlike the detailed fragments, it keeps no constCanvas and queues nothing on
 * filteringTask.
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
import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.FilterItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Filters.EffectFilter;
import us.quasatro.quasatro.Filters.EffectGray;
import us.quasatro.quasatro.Utils.Popper.ToolbarAnimationListener;

public class FiltersFragment extends FilterFragment {

	@Override
	protected int getLayout() {
		return R.layout.fragment_tool_filters;
	}

	@Override
	protected int getToolID() {
		return 3;
	}

	@Override
	protected List<ToolbarItem> getToolbarItems(Context context) {
		List<ToolbarItem> items = new ArrayList<ToolbarItem>();
		// The titles, the previews and the classes array in onToolbarItemSelected all use one
		// order: 0 Gray, 1 Effect, 2 Duo.
		String titles[] = {
				context.getString(R.string.Gray),
				context.getString(R.string.Effect),
				context.getString(R.string.Duo)
		};
		Canvas c = quasatroCanvas.resize(CANVAS_SCALE_MINI);
		// Each family gets its own clone of c, so writing one preview's layers leaves the input of
		// the others intact.
		Canvas ce = c.clone();
		Canvas cg = c.clone();
		Canvas cd = c.clone();

		// Slot 0 is the base layer and slot i+1 is layer i. Type 1 is set on every entry as the
		// sample shown.
		EffectGray[] gfParams = new EffectGray[quasatroCanvas.layersCount() + 1];
		int i = 0;
		gfParams[i++] = new EffectGray(cg.layer().image(), null);
		gfParams[0].setType(1);
		for (; i < gfParams.length; i++) {
			gfParams[i] = new EffectGray(cg.layerAtIndex(i - 1).image(), null);
			gfParams[i].setType(1);
		}
		// The base is written to key -1 first, then layer i takes gfParams[i+1], which undoes the
		// one-place offset.
		cg.setLayerImage(-1, gfParams[0].process());
		for (i = 0; i < cg.layersCount(); i++) {
			cg.setLayerImage(i, gfParams[i + 1].process());
		}
		items.add(new FilterItem(titles[0], 1, Renderer.exportBitmap(cg)));

		// Built in the same way as the gray array, with type 2 on every slot and written to ce.
		EffectFilter[] efParams = new EffectFilter[quasatroCanvas.layersCount() + 1];
		i = 0;
		efParams[i++] = new EffectFilter(ce.layer().image(), null);
		efParams[0].setType(2);
		for (; i < efParams.length; i++) {
			efParams[i] = new EffectFilter(ce.layerAtIndex(i - 1).image(), null);
			efParams[i].setType(2);
		}
		ce.setLayerImage(-1, efParams[0].process());
		for (i = 0; i < ce.layersCount(); i++) {
			ce.setLayerImage(i, efParams[i + 1].process());
		}
		items.add(new FilterItem(titles[1], 1, Renderer.exportBitmap(ce)));
		
		// Duo: gray background, effect on the layers
		EffectGray egfTemp = new EffectGray(cd.layer().image(), null);
		egfTemp.setType(3);

		// This array has no base slot, so index i maps straight to layer i. The base layer is
		// handled by egfTemp with gray type 3, and each layer gets effect type 30.
		EffectFilter[] dParams = new EffectFilter[cd.layersCount()];
		for (i = 0; i < dParams.length; i++) {
			dParams[i] = new EffectFilter(cd.layerAtIndex(i).image(), null);
			dParams[i].setType(30);
		}

		cd.setLayerImage(-1, egfTemp.process());
		for (i = 0; i < cd.layersCount(); i++) {
			cd.setLayerImage(i, dParams[i].process());
		}
		items.add(new FilterItem(titles[2], 1, Renderer.exportBitmap(cd)));
		return items;
	}

	@Override
	protected void initCanvases(Canvas canvas) {
		quasatroCanvas = canvas.resize(CANVAS_SCALE_SCREEN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		popper.initViews(new int[]{R.id.top_toolbar}, new int[]{ R.id.quasatro_toolbar });
		return root;
	}
	
	@Override
	public void onToolbarItemSelected(ToolbarItem item, final int index, int prevIndex) {
		// index selects the fragment class, so it must stay within the three entries built in
		// getToolbarItems.
		final Class<?>[] classes = new Class<?>[]{ FiltersGrayFragment.class, FiltersEffectFragment.class, FiltersDuoFragment.class};
		// Without a communicator a pick does nothing. Otherwise the overlay is hidden and
		// navigation waits until the toolbars have finished animating out.
		if (communicator != null) {
			canvasOverlay.setVisibility(View.INVISIBLE);
			hideToolbars(new ToolbarAnimationListener() {
				@Override
				public void onToolbarAnimated() {
					communicator.navigate(CanvasFragment.newInstance(classes[index]), HistoryMode.ADD, null);
				}
			});
		}
	}
}
