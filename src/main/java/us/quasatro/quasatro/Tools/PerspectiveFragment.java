/*
 * Lets the user tilt, rotate and resize the active layer in perspective on a working clone of the
 * app canvas, then copies every layer's quad back to the app canvas. constCanvas keeps the
 * untouched quads, and each pan rebuilds the active layer's quad from it through complexTransform,
 * using all five per-layer values. Those values live in perspectiveParams, one map per layer keyed
 * by toolbar item, which is saved when the item or active layer changes and when the fragment
 * saves its state. The slider always edits the selected item's value, and a grid overlay is shown
 * between a touch down and up.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.ActiveChangeListener;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.Layers.GridLayer;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.quasatro.Base.Handles;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Quad;
import us.quasatro.quasatro.Canvas.QuadState;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction;

public class PerspectiveFragment extends FilterFragment implements ActiveChangeListener, UIInteraction.OnDownListener, UIInteraction.OnPan1Listener, UIInteraction.OnUpListener {
  /**
   * Bundle key under which onSaveInstanceState stores the whole list of per-layer value maps.
   */
  private final String KEY_PERSPECTIVE_VALUES = "perspective_values";
  /**
   * The key numbers follow the order of the items built in getToolbarItems: Reset 0, rotate_h 1,
   * rotate_v 2, rotate_2d 3, resize_h 4 and resize_v 5.
   */
  private final Integer KEY_RESET = 0;
  private final Integer KEY_ROTATE_2D = 3;
  private final Integer KEY_ROTATE_HORIZONTAL = 1;
  private final Integer KEY_ROTATE_VERTICAL = 2;
  private final Integer KEY_SCALE_HORIZONTAL = 4;
  private final Integer KEY_SCALE_VERTICAL = 5;
  /**
   * Replaced on each onDown and removed from the overlay in onUp.
   */
  private GridLayer perspectiveGrid;
  /**
   * Indexed by layer position; each map holds slider values keyed by toolbar item, and a missing
   * key reads as 0.
   */
  private ArrayList<HashMap<Integer, Integer>> perspectiveParams;
  
  /**
   * Builds the quad from the constCanvas corners each time, never from the current quad, so
   * repeated pans do not add up. Angles are in degrees and scales in percent, as the slider gives
   * them; if either active layer or the source quad is missing, only the handles are released.
   */
  private static void complexTransform(long constCanvas, long canvas, int verticalAngle, int horizontalAngle, int rotationAngle, int scaleX, int scaleY) {
    // Second handles to the same canvas cores, released at the end, so the callers keep theirs.
    Canvas source = new Canvas(Handles.put(Handles.get(constCanvas)));
    Canvas target = new Canvas(Handles.put(Handles.get(canvas)));
    // The active layer of canvas takes the quad of the same layer on constCanvas, transformed.
    ForegroundLayer from = source.layerAtIndex(target.activeIndex());
    ForegroundLayer to = target.activeLayer();
    if (from != null && to != null && from.quad() != null) {
      Quad quad = from.quad();
      PointF[] corners = new PointF[]{quad.ll(), quad.tl(), quad.tr(), quad.lr()};
      float cx = (corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4f;
      float cy = (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4f;
      // The layer's own axes: x runs from ll to lr (and tl to tr), so a rotated layer tilts and
      // scales along its own edges.
      double axis = Math.atan2(quad.lr().y - quad.ll().y + quad.tr().y - quad.tl().y, quad.lr().x - quad.ll().x + quad.tr().x - quad.tl().x);
      double axisCos = Math.cos(axis);
      double axisSin = Math.sin(axis);
      // Scale 0 keeps the size, -100 would collapse the quad and +100 doubles it.
      double sx = Math.max(0.01, 1 + scaleX / 100.0);
      double sy = Math.max(0.01, 1 + scaleY / 100.0);
      double[][] local = new double[4][];
      // For an upright 200 by 100 quad at scale 0 the local corners are (±100, ±50), so size
      // becomes 200 and distance 600. If all corners coincide, size stays 0 and the projection
      // factor falls back to 1.
      double size = 0;
      for (int i = 0; i < 4; i++) {
        double dx = corners[i].x - cx;
        double dy = corners[i].y - cy;
        local[i] = new double[]{(dx * axisCos + dy * axisSin) * sx, (-dx * axisSin + dy * axisCos) * sy};
        size = Math.max(size, 2 * Math.max(Math.abs(local[i][0]), Math.abs(local[i][1])));
      }
      // The camera looks at the quad centre from three quad sizes away.
      double distance = 3 * size;
      double v = Math.toRadians(verticalAngle);
      double h = Math.toRadians(horizontalAngle);
      double r = Math.toRadians(rotationAngle);
      PointF[] result = new PointF[4];
      for (int i = 0; i < 4; i++) {
        // Tilt about the x axis by v, then about the y axis by h.
        double y1 = local[i][1] * Math.cos(v);
        double z1 = local[i][1] * Math.sin(v);
        double x2 = local[i][0] * Math.cos(h) + z1 * Math.sin(h);
        double z2 = -local[i][0] * Math.sin(h) + z1 * Math.cos(h);
        // Perspective projection onto the quad's plane: farther corners come closer to the centre.
        double f = distance > 0 ? distance / (distance + z2) : 1;
        double px = x2 * f;
        double py = y1 * f;
        // In-plane rotation, then back to view axes around the centre.
        double rx = px * Math.cos(r) - py * Math.sin(r);
        double ry = px * Math.sin(r) + py * Math.cos(r);
        result[i] = new PointF((float) (cx + rx * axisCos - ry * axisSin), (float) (cy + rx * axisSin + ry * axisCos));
      }
      // Keeps the source quad's initial rectangle, so only the corner positions change.
      to.setQuad(new Quad(quad.getInitialRect(), result));
    }
    source.forceRelease();
    target.forceRelease();
  }

  /**
   * Fits the working canvas to the app canvas layer's bounding rect, then for each layer records
   * the app canvas layer's quad in a QuadState before overwriting it with the working one. Both
   * canvases are indexed with the same i, so they must have the same layer count.
   */
  @Override
  protected StateBase applyFunction() {
    Canvas canvas = QuasatroApplication.get().getCanvas();
    quasatroCanvas.transformToRect(-1, canvas.layer().boundingRect(), true);
    CombinedState stateToStore = new CombinedState();
    for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
      ForegroundLayer layerFromCanvas = canvas.layerAtIndex(i);
      ForegroundLayer layerFromQuasatroCanvas = quasatroCanvas.layerAtIndex(i);

      stateToStore.append(new QuadState(layerFromCanvas));
      layerFromCanvas.applyQuad(layerFromQuasatroCanvas);
    }
    return stateToStore;
  }

  @Override
  protected int getLayout() {
    return R.layout.fragment_tool_perspective;
  }

  @Override
  protected int getToolID() {
    return 8;
  }

  @Override
  protected List<ToolbarItem> getToolbarItems(Context context) {
    List<ToolbarItem> items = new ArrayList<>();
    items.add(new ResourceItem(R.drawable.icn_reset, context.getString(R.string.Reset), 1, 0));
    items.add(new ResourceItem(R.drawable.img_rotate_h, context.getString(R.string.rotate_h)));
    items.add(new ResourceItem(R.drawable.img_rotate_v, context.getString(R.string.rotate_v)));
    items.add(new ResourceItem(R.drawable.icn_rotate, context.getString(R.string.rotate_2d)));
    items.add(new ResourceItem(R.drawable.icn_resize_h, context.getString(R.string.resize_h)));
    items.add(new ResourceItem(R.drawable.icn_resize_v, context.getString(R.string.resize_v)));
    return items;
  }

  @Override
  protected int getToolbarSelectedItem() {
    // Matches the -70..70 range set in onCreateView.
    return KEY_ROTATE_HORIZONTAL;
  }

  @Override
  protected void initCanvases(Canvas canvas) {
    // constCanvas is a clone of the working canvas taken before any edit, so it serves as the
    // reset and transform source.
    quasatroCanvas = canvas.clone();
    constCanvas = quasatroCanvas.clone();
  }

  @Override
  public void onActiveChanged(int indexTo, int indexFrom) {
    Integer currentToolbarItem = quasatroToolbar.getSelectedItem();
    // Stores the outgoing layer's slider value under the current item, then loads the incoming
    // layer's value for the same item, or 0 if it has none (for example after a reset).
    perspectiveParams.get(indexFrom).put(currentToolbarItem, getSliderValue());
    setSliderAbsValue(perspectiveParams.get(indexTo).containsKey(currentToolbarItem) ? perspectiveParams.get(indexTo).get(currentToolbarItem) : 0.0f);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Seeds every layer with 0 for all five adjustable keys; Reset has no stored value.
    this.perspectiveParams = new ArrayList<>();
    for (int i = 0; i < this.quasatroCanvas.layersCount(); i++) {
      HashMap<Integer, Integer> cache = new HashMap<>();
      cache.put(this.KEY_ROTATE_HORIZONTAL, 0);
      cache.put(this.KEY_ROTATE_VERTICAL, 0);
      cache.put(this.KEY_ROTATE_2D, 0);
      cache.put(this.KEY_SCALE_HORIZONTAL, 0);
      cache.put(this.KEY_SCALE_VERTICAL, 0);
      this.perspectiveParams.add(cache);
    }
    setSliderRange(-70, 70);
    this.popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    return view;
  }

  @Override
  public void onDown(PointF point) {
    // The grid covers the working canvas layer's bounding rect.
    this.perspectiveGrid = new GridLayer(this.quasatroCanvas.layer().boundingRect());
    this.canvasOverlay.addLayer(this.perspectiveGrid);
  }

  @Override
  public void onPan1(PointF delta, PointF current) {
    int value = getSliderValue();
    int max = getSliderMax();
    int min = getSliderMin();
    // The slider is moved only when it is not already at the limit in the direction of the drag.
    if ((value < max && delta.x > 0.0f) || (value > min && delta.x < 0.0f)) {
      HashMap<Integer, Integer> layerParams = this.perspectiveParams.get(this.quasatroCanvas.activeIndex());
      int rotateV = layerParams.containsKey(this.KEY_ROTATE_VERTICAL) ? layerParams.get(this.KEY_ROTATE_VERTICAL) : 0;
      int rotateH = layerParams.containsKey(this.KEY_ROTATE_HORIZONTAL) ? layerParams.get(this.KEY_ROTATE_HORIZONTAL) : 0;
      int rotate2d = layerParams.containsKey(this.KEY_ROTATE_2D) ? layerParams.get(this.KEY_ROTATE_2D) : 0;
      int scaleH = layerParams.containsKey(this.KEY_SCALE_HORIZONTAL) ? layerParams.get(this.KEY_SCALE_HORIZONTAL) : 0;
      int scaleV = layerParams.containsKey(this.KEY_SCALE_VERTICAL) ? layerParams.get(this.KEY_SCALE_VERTICAL) : 0;
      // Passes the drag's x delta scaled by two, then reads the slider's resulting value back; the
      // selected item takes this live value while the other four come from the layer's map.
      setSliderValue(delta.x * 2.0f);
      value = getSliderValue();
      Integer currentToolbarItem = quasatroToolbar.getSelectedItem();
      if (currentToolbarItem.equals(this.KEY_ROTATE_VERTICAL)) {
        complexTransform(this.constCanvas.getHandle(), this.quasatroCanvas.getHandle(), value, rotateH, rotate2d, scaleH, scaleV);
      } else if (currentToolbarItem.equals(this.KEY_ROTATE_HORIZONTAL)) {
        complexTransform(this.constCanvas.getHandle(), this.quasatroCanvas.getHandle(), rotateV, value, rotate2d, scaleH, scaleV);
      } else if (currentToolbarItem.equals(this.KEY_ROTATE_2D)) {
        complexTransform(this.constCanvas.getHandle(), this.quasatroCanvas.getHandle(), rotateV, rotateH, value, scaleH, scaleV);
      } else if (currentToolbarItem.equals(this.KEY_SCALE_HORIZONTAL)) {
        complexTransform(this.constCanvas.getHandle(), this.quasatroCanvas.getHandle(), rotateV, rotateH, rotate2d, value, scaleV);
      } else if (currentToolbarItem.equals(this.KEY_SCALE_VERTICAL)) {
        complexTransform(this.constCanvas.getHandle(), this.quasatroCanvas.getHandle(), rotateV, rotateH, rotate2d, scaleH, value);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(this.KEY_PERSPECTIVE_VALUES, this.perspectiveParams);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onToolbarItemSelected(ToolbarItem item, int itemID, int prevItemID) {
    HashMap<Integer, Integer> layerParams = this.perspectiveParams.get(this.quasatroCanvas.activeIndex());
    // Item 0 is Reset, which has no value of its own, so nothing is stored for it.
    if (prevItemID > 0) {
      layerParams.put(prevItemID, getSliderValue());
    }
    if (this.KEY_RESET == itemID) {
      // Copies the untouched quad from constCanvas and clears the map, so every slider of this
      // layer reads 0 afterwards.
      this.quasatroCanvas.activeLayer().applyQuad(this.constCanvas.activeLayer());
      layerParams.clear();
    } else if (this.KEY_ROTATE_VERTICAL == itemID || this.KEY_ROTATE_HORIZONTAL == itemID) {
      setSliderRange(-70, 70);
    } else if (this.KEY_ROTATE_2D == itemID) {
      setSliderRange(-180, 180);
    } else if (this.KEY_SCALE_HORIZONTAL == itemID || this.KEY_SCALE_VERTICAL == itemID) {
      setSliderRange(-100, 100);
    }
    // Reset is not given a range here, so the slider keeps its previous range.
    setSliderAbsValue(layerParams.containsKey(itemID) ? layerParams.get(itemID) : 0.0f);
    redraw();
  }

  @Override
  public void onUp(PointF point) {
    super.onUp(point);
    // Removes the grid added by the matching onDown.
    this.canvasOverlay.removeLayer(this.perspectiveGrid);
  }
}
