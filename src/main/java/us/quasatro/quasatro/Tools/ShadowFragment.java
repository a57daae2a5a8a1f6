/*
 * Edits each layer's drop shadow on a screen-scaled copy of the app canvas and, when applied,
 * copies alpha, blur and shadow quad back layer by layer after recording the old values in a
 * ShadowState. In move mode a quad overlay shows the shadow contour; onDown picks the nearest
 * handle and fast pans move the connected corners. In opacity and blur modes the slider drives
 * alpha and blur, and updateUI rebuilds the overlays and slider whenever the mode, active layer or
 * layout changes. A layer gets a default shadow before it is first shown.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.ActiveChangeListener;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.Layers.OutsideShadeLayer;
import com.mibenex.blurphoto.blurpics.Layers.QuadOverlay;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.ShadowState;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction;
import us.quasatro.quasatro.General.Validator;

public class ShadowFragment extends FilterFragment implements ActiveChangeListener, UIInteraction.OnDownListener, UIInteraction.OnPan1FastListener {

  /**
   * The mode numbers follow the order of the items built in getToolbarItems.
   */
  public static final Integer MODE_MOVE = 0;
  public static final Integer MODE_OPACITY = 1;
  public static final Integer MODE_BLUR = 2;

  /**
   * One map per layer holding slider values keyed by mode.
   */
  private ArrayList<HashMap<Integer, Integer>> shadowParams;

  private QuadOverlay shadowContour;
  private OutsideShadeLayer shadowScissor;

  /**
   * Creates a shadow only for a layer that has none; the defaults of 0.5 and 0.25 read as slider
   * value 50 in both modes, since updateUI multiplies alpha by 100 and blur by 200.
   */
  private void initLayerShadow() {
    ForegroundLayer layer = quasatroCanvas.activeLayer();
    if (!layer.hasShadow()) {
      layer.setShadowAlpha(0.5f);
      layer.setShadowBlur(0.25f);
      layer.initShadow();
    }
  }

  /**
   * Overlays are always removed first and re-added only in move mode, so at most one contour and
   * one shade are on screen. The slider is set from the active layer, for example alpha 0.7 shows
   * as 70.
   */
  private void updateUI() {
    ForegroundLayer layer = quasatroCanvas.activeLayer();
    if (shadowContour != null) {
      canvasOverlay.removeLayer(shadowContour);
    }
    if (shadowScissor != null) {
      canvasOverlay.removeLayer(shadowScissor);
    }
    if (MODE_OPACITY == quasatroToolbar.getSelectedItem()) {
      setSliderAbsValue(layer.shadowAlpha() * 100.0f);
    } else if (MODE_BLUR == quasatroToolbar.getSelectedItem()) {
      setSliderAbsValue(layer.shadowBlur() * 200.0f);
    } else {
      setSliderAbsValue(0.0f);
      this.shadowContour = new QuadOverlay(layer.shadowQuad());
      this.shadowScissor = new OutsideShadeLayer(this.quasatroCanvas.layer().boundingRect(), this.canvasOverlay.getWidth(), this.canvasOverlay.getHeight());
      this.canvasOverlay.addLayer(this.shadowContour);
      this.canvasOverlay.addLayer(this.shadowScissor);
      this.canvasOverlay.invalidate();
    }
  }

  /**
   * Both canvases are read with the same index, so they must have the same layer count.
   */
  @Override
  protected StateBase applyFunction() {
    Canvas canvas = QuasatroApplication.get().getCanvas();
    CombinedState stateToStore = new CombinedState();
    for (int i = 0; i < this.quasatroCanvas.layersCount(); i++) {
      ForegroundLayer layerFromCanvas = canvas.layerAtIndex(i);
      ForegroundLayer layerFromQuasatroCanvas = this.quasatroCanvas.layerAtIndex(i);
      stateToStore.append(new ShadowState(layerFromCanvas));
      layerFromCanvas.setShadowAlpha(layerFromQuasatroCanvas.shadowAlpha());
      layerFromCanvas.setShadowBlur(layerFromQuasatroCanvas.shadowBlur());
      layerFromCanvas.setShadowQuad(layerFromQuasatroCanvas.shadowQuad());
    }
    return stateToStore;
  }

  @Override
  protected int getLayout() {
    return R.layout.fragment_tool_shadow;
  }

  @Override
  protected int getToolID() {
    return 7;
  }

  @Override
  protected List<ToolbarItem> getToolbarItems(Context context) {
    List<ToolbarItem> items = new ArrayList<>();
    items.add(new ResourceItem(R.drawable.icn_move, context.getString(R.string.Move)));
    items.add(new ResourceItem(R.drawable.icn_opacity, context.getString(R.string.Opacity)));
    items.add(new ResourceItem(R.drawable.icn_add_blur, context.getString(R.string.Blur)));
    return items;
  }

  @Override
  protected int getToolbarSelectedItem() {
    return MODE_MOVE;
  }

  @Override
  protected void initCanvases(Canvas canvas) {
    // The working copy is scaled for the screen, and constCanvas is a clone of it.
    this.quasatroCanvas = canvas.resize(Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    this.constCanvas = this.quasatroCanvas.clone();
  }

  @Override
  public void onActiveChanged(int indexTo, int indexFrom) {
    initLayerShadow();
    updateUI();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initLayerShadow();
    this.shadowParams = new ArrayList<>();
    for (int i = 0; i < this.quasatroCanvas.layersCount(); i++) {
      HashMap<Integer, Integer> layerShadowParams = new HashMap<>();
      // Seeds opacity and blur with 50, the same values the default shadow gives.
      layerShadowParams.put(MODE_OPACITY, 50);
      layerShadowParams.put(MODE_BLUR, 50);
      this.shadowParams.add(layerShadowParams);
    }
    updateUI();
    this.popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    return view;
  }

  @Override
  public void onDown(PointF point) {
    // Expects updateUI to have built shadowContour in move mode.
    this.shadowContour.selectNearestHandle(point);
  }

  @Override
  public void onLayoutChanged(RectF layoutRect) {
    super.onLayoutChanged(layoutRect);
    updateUI();
  }

  @Override
  public void onPan1Fast(PointF delta, PointF current) {
    ForegroundLayer layer = this.quasatroCanvas.activeLayer();
    int mode = quasatroToolbar.getSelectedItem();
    if (MODE_MOVE == mode) {
      layer.moveShadow(this.shadowContour.getSelectedConnections(), delta);
      this.shadowContour.setQuad(layer.shadowQuad());
      this.canvasOverlay.invalidate();
    } else if (MODE_OPACITY == mode) {
      // Slider 70 gives alpha 0.7; blur divides by 200, so slider 100 gives blur 0.5.
      setSliderValue(delta.x);
      layer.setShadowAlpha(getSliderValue() / 100.0f);
    } else if (MODE_BLUR == mode) {
      setSliderValue(delta.x);
      layer.setShadowBlur(getSliderValue() / 200.0f);
    }
  }

  @Override
  public void onToolbarItemSelected(ToolbarItem item, int itemID, int prevItemID) {
    HashMap<Integer, Integer> layerParams = this.shadowParams.get(this.quasatroCanvas.activeIndex());
    // Mode 0 is move, which keeps no slider value, so it is not stored.
    if (prevItemID > 0) {
      layerParams.put(prevItemID, getSliderValue());
    }
    setSliderAbsValue(layerParams.containsKey(itemID) ? layerParams.get(itemID) : 0.0f);
    // updateUI sets the slider again from the layer's own alpha or blur, so for those modes the
    // layer's value is what the slider finally shows.
    updateUI();
  }
}
