/*
 * Lets the user choose the text alignment for a TextLayer shown over a screen-scaled copy of the
 * app canvas. The layer's state comes in through the arguments bundle and leaves through saveState
 * on navigation: Done pops this tool with the state, while a tap pops it and opens
 * TextEnterFragment with the same state. On each layout change the text bounds are refreshed and
 * the area outside the layer is shaded. Selecting a toolbar item sets the alignment directly from
 * the item id.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MenuItem;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.Layers.OutsideShadeLayer;
import com.mibenex.blurphoto.blurpics.Layers.TextLayer;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.Validator;

public class TextAlignFragment extends FilterFragment {
  /**
   * Shade drawn outside the canvas layer's bounds, rebuilt on each layout change.
   */
  private OutsideShadeLayer scissorDrawer;
  private TextLayer textLayer;

  @Override
  protected int getLayout() {
    return R.layout.fragment_tool_text_align;
  }

  @Override
  protected int getToolID() {
    return 12;
  }

  @Override
  protected List<ToolbarItem> getToolbarItems(Context context) {
    List<ToolbarItem> items = new ArrayList<>();
    items.add(new ResourceItem(R.drawable.icn_aligment_right, context.getString(R.string.Left)));
    items.add(new ResourceItem(R.drawable.icn_aligment_center, context.getString(R.string.Center)));
    items.add(new ResourceItem(R.drawable.icn_aligment_justify, context.getString(R.string.Justify)));
    items.add(new ResourceItem(R.drawable.icn_aligment_left, context.getString(R.string.Right)));
    return items;
  }

  @Override
  protected void initCanvases(Canvas canvas) {
    this.quasatroCanvas = canvas.resize(Validator.CanvasScale.CANVAS_SCALE_SCREEN);
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    // A new text layer is created on every resume, replacing the previous one on the overlay. Its
    // state is restored after it is added to the overlay, and only then is the toolbar synced to
    // its alignment.
    if (this.textLayer != null) {
      this.canvasOverlay.removeLayer(this.textLayer);
    }
    // The layer is sized to the working canvas layer's bounding rect.
    this.textLayer = new TextLayer(this.quasatroCanvas.layer().boundingRect());
    this.canvasOverlay.addLayer(this.textLayer);
    this.textLayer.restoreState(getArgumentsBundle());
    this.canvasOverlay.invalidate();
    this.quasatroToolbar.setSelectedItem(this.textLayer.getAlignment());
  }

  @Override
  public void onLayoutChanged(RectF layoutRect) {
    // Uses textLayer, so it depends on onFragmentResume having created it first.
    super.onLayoutChanged(layoutRect);
    RectF textBounds = this.quasatroCanvas.layer().boundingRect();
    RectF scissorBounds = this.quasatroCanvas.layer().boundingRect();
    this.textLayer.onBoundsChanged(textBounds, scissorBounds);
    // Only the latest shade stays on the overlay.
    if (this.scissorDrawer != null) {
      this.canvasOverlay.removeLayer(this.scissorDrawer);
    }
    this.scissorDrawer = new OutsideShadeLayer(scissorBounds, this.canvasOverlay.getWidth(), this.canvasOverlay.getHeight());
    this.canvasOverlay.addLayer(this.scissorDrawer);
    this.canvasOverlay.invalidate();
  }

  @Override
  public void onTap1(PointF point) {
    // The tool is popped before the text entry screen is added, so the state is passed only to the
    // new screen.
    this.communicator.navigate(null, HistoryMode.POP, null);
    this.communicator.navigate(CanvasFragment.newInstance(TextEnterFragment.class), HistoryMode.ADD, this.textLayer.saveState());
  }

  @Override
  public void onToolbarItemSelected(ToolbarItem item, int itemID, int prevItemID) {
    // The toolbar item id is used as the alignment value, and onFragmentResume selects the item
    // from the layer's alignment.
    this.textLayer.setAlignment(itemID);
    this.canvasOverlay.invalidate();
  }

  @Override
  public void onToolbarMenuClicked(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.tool_done) {
      // The saved text state travels with the pop.
      this.communicator.navigate(null, HistoryMode.POP, this.textLayer.saveState());
    } else {
      super.onToolbarMenuClicked(menuItem);
    }
  }
}
