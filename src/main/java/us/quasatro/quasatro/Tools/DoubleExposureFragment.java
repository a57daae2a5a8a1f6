/*
 * Hub screen for the double-exposure tool. It edits a clone of the given canvas and opens the
 * color, blend and refine screens, handing each one a duplicate handle of that clone under
 * "dexposure_canvas". When the tool is applied, applyFunction copies the working background mask
 * color and each layer's blend, mask, alpha and quad onto the application canvas. It returns the
 * undo states it recorded along the way.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.AlphaState;
import us.quasatro.quasatro.Canvas.BackgroundMaskColorState;
import us.quasatro.quasatro.Canvas.BlendMode;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.QuadState;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Popper.ToolbarAnimationListener;

public class DoubleExposureFragment extends FilterFragment {

    @Override
    protected int getToolID() {
        return 14;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_double_exposure;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context ctx) {
        List<ToolbarItem> result = new ArrayList<ToolbarItem>();
        result.add(new ResourceItem(R.drawable.icn_color,
                ctx.getString(R.string.Color), 1, 0));
        result.add(new ResourceItem(R.drawable.icn_opacity,
                ctx.getString(R.string.Blend), 1, 0));
        result.add(new ResourceItem(R.drawable.icn_refine,
                ctx.getString(R.string.Refine), 1, 0));
        return result;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // Edits stay on this clone until applyFunction copies them out.
        quasatroCanvas = canvas.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
        return view;
    }

    @Override
    protected StateBase applyFunction() {
        Canvas originalCanvas = QuasatroApplication.get().getCanvas();
        CombinedState result = new CombinedState();
        // The state is built with the color read before the setter below runs, so it holds the
        // value to restore.
        BackgroundMaskColorState action = new BackgroundMaskColorState(originalCanvas,
                originalCanvas.getBackgroundMaskColor());
        originalCanvas.setBackgroundMaskColor(quasatroCanvas.getBackgroundMaskColor());
        result.append(action);

        // Layers are matched by index, and the loop bound is the working copy's layer count.
        for (int i = 0; i < quasatroCanvas.layersCount(); ++i) {
            ForegroundLayer layer = originalCanvas.layerAtIndex(i);
            ForegroundLayer workingLayer = quasatroCanvas.layerAtIndex(i);
            // QuadState and AlphaState are built from the layer before its setters run, so they
            // capture its prior quad and alpha.
            result.append(new QuadState(layer));
            result.append(new AlphaState(layer));
            layer.setBlend(workingLayer.blend());
            layer.setBlendMask(workingLayer.blendMask());
            layer.setAlpha(workingLayer.alpha());
            layer.applyQuad(workingLayer);
        }
        return result;
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int id) {
        // Toolbar positions 0, 1 and 2 index this array for the color, blend and refine screens.
        final Class<?> arr[] = {DoubleExpColorFragment.class,
                DoubleExpBlendFragment.class,
                DoubleExpRefineFragment.class};

        // Refine is refused, and a title message shown instead, until at least one layer uses a
        // blend other than normal.
        if (position == 2 && !checkRefineValidation()) {
            communicator.setTitle(QuasatroApplication.get().getString(R.string.choose_blend_mode_before_refine));
        } else if (communicator != null) {
            canvasOverlay.setVisibility(View.INVISIBLE);
            // Navigation waits for the toolbar hide animation. The handle is duplicated inside the
            // callback, so it reflects the canvas as it stands when the animation ends.
            hideToolbars(new ToolbarAnimationListener() {
                @Override
                public void onToolbarAnimated() {
                    Bundle newArguments = new Bundle();
                    newArguments.putLong("dexposure_canvas", quasatroCanvas.duplicateHandle());
                    communicator.navigate(CanvasFragment.newInstance(arr[position]),
                            HistoryMode.ADD, newArguments);
                }
            });
        }
    }

    /**
     * Returns true as soon as any layer's blend is not BlendMode.normal; with no layers it returns
     * false.
     */
    private boolean checkRefineValidation() {
        boolean result = false;
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            if (!quasatroCanvas.layerAtIndex(i).blend().equals(BlendMode.normal)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
