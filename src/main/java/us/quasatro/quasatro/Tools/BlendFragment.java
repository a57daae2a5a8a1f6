/*
 * Lets the user pick a blend mode, opacity and placement for the active layer on an unscaled
 * preview canvas, then copies those settings onto the application's canvas on apply. Toolbar
 * positions index BlendMode.values() directly, so the names in getToolbarItems follow that enum's
 * order. A one-finger drag sets opacity through the slider, while a two-finger pan moves, a pinch
 * scales and a rotate turns the active layer. Applying builds alpha and quad states for each layer
 * before overwriting it, and returns them combined.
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
import com.mibenex.blurphoto.blurpics.ActiveChangeListener;
import com.mibenex.blurphoto.blurpics.FilterFragment;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.AlphaState;
import us.quasatro.quasatro.Canvas.BlendMode;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.QuadState;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction;
import us.quasatro.quasatro.General.Validator;

public class BlendFragment extends FilterFragment implements ActiveChangeListener, UIInteraction.OnPan1FastListener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener {

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_blend;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context appContext) {
        // Position k in this array is paired with BlendMode.values()[k], both in the previews
        // below and in onToolbarItemSelected.
        String[] blendnames = new String[]{
                appContext.getString(R.string.Normal),
                appContext.getString(R.string.Darken),
                appContext.getString(R.string.plus_darker),
                appContext.getString(R.string.Multiply),
                appContext.getString(R.string.color_burn),
                appContext.getString(R.string.Lighten),
                appContext.getString(R.string.plus_lighter),
                appContext.getString(R.string.Screen),
                appContext.getString(R.string.color_dodge),
                appContext.getString(R.string.Overlay),
                appContext.getString(R.string.soft_light),
                appContext.getString(R.string.hard_light),
                appContext.getString(R.string.Difference)
        };

        List<ToolbarItem> items = new ArrayList<>();

        // Thumbnails are rendered from a small resized copy; each preview clone and the resized
        // canvas are released once their bitmap is exported.
        Canvas canvas = quasatroCanvas.resize(Validator.CanvasScale.CANVAS_SCALE_MINI);

        Canvas tmpCanvas = canvas.clone();
        // Entry 0 shows the canvas as it is, with no blend mode set.
        items.add(new FilterItem(blendnames[0], Renderer.exportBitmap(tmpCanvas)));
        tmpCanvas.forceRelease();

        for (int k = 1; k < blendnames.length; k++) {
            tmpCanvas = canvas.clone(); // tmp copy of canvas for the blend change below
            // Every layer gets mode k, so each thumbnail shows the whole composition under one
            // mode.
            for (int i = 0; i < tmpCanvas.layersCount(); i++) {
                tmpCanvas.layerAtIndex(i).setBlend(BlendMode.values()[k]);
            }
            items.add(new FilterItem(blendnames[k], Renderer.exportBitmap(tmpCanvas)));
            tmpCanvas.forceRelease();
        }
        canvas.forceRelease();

        return items;
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();

        CombinedState state = new CombinedState();

        // Loops over the preview's layer count and reads the same index from both canvases, so the
        // two must hold the same layers.
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            ForegroundLayer layer = canvas.layerAtIndex(i);
            ForegroundLayer fg = quasatroCanvas.layerAtIndex(i);

            // The states are built before the layer is changed, so they see its values from before
            // this apply.
            state.append(new AlphaState(layer));
            state.append(new QuadState(layer));

            layer.setBlend(fg.blend());
            layer.setAlpha(fg.alpha());

            // Copies the preview layer's geometry, as set by the pan, pinch and rotate handlers.
            layer.applyQuad(fg);
        }
        return state;
    }

    @Override
    protected int getToolID() {
        return 9;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int id) {
        // The position selects the enum constant of the same ordinal; only the active layer
        // changes.
        quasatroCanvas.activeLayer().setBlend(BlendMode.values()[position]);
        redraw();
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        // The preview is not scaled down; geometry edits made on it are copied by applyQuad in
        // applyFunction.
        quasatroCanvas = canvas.resize(Validator.CanvasScale.CANVAS_SCALE_NONE);
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    public void onActiveChanged(int newId, int oldId) {
        // Shows the new active layer's opacity, scaling alpha 0 to 1 to the slider's 0 to 100; for
        // example, 0.4 shows as 40.
        setSliderAbsValue(quasatroCanvas.activeLayer().alpha() * 100);
    }

    @Override
    public void onPan1Fast(PointF delta, PointF current) {

        // Moves the slider by the horizontal drag, then sets alpha to the slider position over
        // 100, so 75 gives 0.75.
        setSliderValue(delta.x);

        quasatroCanvas.activeLayer().setAlpha(getSliderValue() / 100.0f);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});

        return root;
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(quasatroCanvas.activeIndex(), delta);
    }

    @Override
    public void onPinch(float scale, PointF at) {
        // Passing the same factor for both axes keeps the layer's aspect ratio.
        quasatroCanvas.zoom(quasatroCanvas.activeIndex(), scale, scale, at);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs the slider with the active layer's alpha when the fragment returns.
        setSliderAbsValue(quasatroCanvas.activeLayer().alpha() * 100);
    }

    @Override
    public void onRotate(float angle, PointF at) {
        quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, at, 0, 0, 1);
    }
}
