/*
 * Font-picker step of the text tool: the toolbar lists one entry per typeface known to TextLayer,
 * and choosing one changes the font of a preview text layer drawn over the screen-sized canvas. On
 * each resume a fresh text layer is built from the current layer bounds and filled from the
 * arguments bundle, and the toolbar then selects and scrolls to its saved font index. The layer's
 * saved state is what travels onward: Done pops back with it, and a tap hands it to the text-entry
 * screen.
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
import com.mibenex.blurphoto.blurpics.Toolbars.FontItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.Validator.CanvasScale;

public class TextFontFragment extends FilterFragment{
    private TextLayer textLayer;
    private OutsideShadeLayer scissorDrawer;


    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_font;
    }

    @Override
    protected int getToolID() {
        return 12;
    }

    @Override
    protected boolean getToolbarAutoScroll() {
        return true;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context context) {
        ArrayList<ToolbarItem> items = new ArrayList<>();
        // Each item's id is its typeface index, which onToolbarItemSelected passes straight to
        // setFontIndex.
        for (int i = 0; i < TextLayer.getTypefaces().size(); i++) {
            items.add(new FontItem(i, TextLayer.getTypefaces().get(i)));
        }
        return items;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = canvas.resize(CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();


        // The layer starts from the current layer bounds and then takes its state from the
        // arguments bundle, which the text tool fills with its saved state before opening this
        // picker. On a repeated resume the old layer is removed first, so two texts never stack.
        if (textLayer != null) {
            canvasOverlay.removeLayer(textLayer);
        }
        textLayer = new TextLayer(quasatroCanvas.layer().boundingRect());
        canvasOverlay.addLayer(textLayer);
        textLayer.restoreState(getArgumentsBundle());
        canvasOverlay.invalidate();
        int fontIndex = textLayer.getFontIndex();
        quasatroToolbar.setSelectedItem(fontIndex);
        quasatroToolbar.scrollToItem(fontIndex);
    }

    @Override
    public void onLayoutChanged(RectF newLayout) {
        super.onLayoutChanged(newLayout);

        RectF layerBounds = quasatroCanvas.layer().boundingRect();
        RectF scissorBounds = quasatroCanvas.layer().boundingRect();

        // Relies on onFragmentResume having already created textLayer.
        textLayer.onBoundsChanged(layerBounds, scissorBounds);

        // The previous shade layer is removed first, so a layout change leaves a single shade
        // overlay sized to the overlay's current width and height.
        if (scissorDrawer != null) {
            canvasOverlay.removeLayer(scissorDrawer);
        }
        scissorDrawer = new OutsideShadeLayer(scissorBounds, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addLayer(scissorDrawer);
        canvasOverlay.invalidate();
    }


    @Override
    public void onTap1(PointF onScreenPoint) {
        // The picker is popped without state and the text-entry screen is then added with the
        // layer's saved state, so the current font choice reaches it.
        communicator.navigate(null, HistoryMode.POP, null);
        communicator.navigate(CanvasFragment.newInstance(TextEnterFragment.class), HistoryMode.ADD, textLayer.saveState());
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        if (item.getItemId() == R.id.tool_done) {
            // Popping with the saved state hands the chosen font back to the screen below.
            communicator.navigate(null, HistoryMode.POP, textLayer.saveState());
        } else {
            super.onToolbarMenuClicked(item);
        }
    }

    @Override
    public void onToolbarItemSelected(ToolbarItem item, int id, int order) {
        // id is the typeface index set in getToolbarItems; only the overlay needs redrawing to
        // show the new font.
        textLayer.setFontIndex(id);
        canvasOverlay.invalidate();
    }
}
