/*
 * Lets the user change the text color of a TextLayer drawn over a screen-scaled copy of the app
 * canvas, receiving each new color from a TextColorToobar whose listener is set in onCreateView.
 * The layer's state arrives through the arguments bundle on resume and is passed on through
 * saveState when the user taps to return to text entry or presses Done. It has no toolbar items of
 * its own.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.Layers.TextLayer;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.Validator;
import us.quasatro.quasatro.Utils.TextColorToobar;

public class TextColorFragment extends FilterFragment implements TextColorToobar.OnColorChangedListener {
  private TextLayer textLayer;

  @Override
  protected int getLayout() {
    return R.layout.fragment_tool_text_color;
  }

  @Override
  protected int getToolID() {
    return 12;
  }

  @Override
  protected List<ToolbarItem> getToolbarItems(Context context) {
    // Returns null rather than an empty list, since the color bar shown in the layout takes the
    // toolbar's place.
    return null;
  }

  @Override
  protected void initCanvases(Canvas canvas) {
    this.quasatroCanvas = canvas.resize(Validator.CanvasScale.CANVAS_SCALE_SCREEN);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Must come after super.onCreateView, which supplies the inflated view and popper.
    this.popper.initViews(new int[]{R.id.editor_toolbar}, new int[]{R.id.text_color_toolbar});
    ((TextColorToobar) view.findViewById(R.id.text_color_toolbar)).setColorChangeListener(this);
    return view;
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    // A new text layer is created on every resume, replacing the previous one on the overlay, and
    // its state is restored after it is added to the overlay.
    if (this.textLayer != null) {
      this.canvasOverlay.removeLayer(this.textLayer);
    }
    this.textLayer = new TextLayer(this.quasatroCanvas.layer().boundingRect());
    this.canvasOverlay.addLayer(this.textLayer);
    this.textLayer.restoreState(getArgumentsBundle());
    this.canvasOverlay.invalidate();
  }

  @Override
  public void onLayoutChanged(RectF layoutRect) {
    super.onLayoutChanged(layoutRect);
    // Text bounds and scissor bounds are both the working canvas layer's bounding rect; unlike the
    // alignment tool, no shade layer is added. It depends on onFragmentResume having created
    // textLayer first.
    this.textLayer.onBoundsChanged(this.quasatroCanvas.layer().boundingRect(), this.quasatroCanvas.layer().boundingRect());
  }

  @Override
  public void onTap1(PointF point) {
    // Pops this tool, then opens text entry with the current text state.
    this.communicator.navigate(null, HistoryMode.POP, null);
    this.communicator.navigate(CanvasFragment.newInstance(TextEnterFragment.class), HistoryMode.ADD, this.textLayer.saveState());
  }

  @Override
  public void onToolbarMenuClicked(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.tool_done) {
      this.communicator.navigate(null, HistoryMode.POP, this.textLayer.saveState());
    } else {
      super.onToolbarMenuClicked(menuItem);
    }
  }

  @Override
  public void updateColor(int color) {
    this.textLayer.setTextColor(color);
    this.canvasOverlay.invalidate();
  }
}
