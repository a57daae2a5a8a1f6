/*
 * Main text tool: it shows a text layer over the screen-sized canvas, lets a one-finger pan move
 * it or drive a slider, lets two-finger gestures move, scale and rotate it, and sends font, colour
 * and alignment editing to their own screens. Layer state travels as a bundle: it is restored in
 * onFragmentResume and saved into each navigation to the sub-screens and to text entry. When the
 * tool is applied, an edited text layer becomes a new text foreground layer on the application's
 * canvas and is returned as the new canvas state.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import us.quasatro.quasatro.Canvas.CanvasState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction.OnPan1FastListener;
import us.quasatro.quasatro.General.UIInteraction.OnPan2Listener;
import us.quasatro.quasatro.General.UIInteraction.OnPinchListener;
import us.quasatro.quasatro.General.UIInteraction.OnRotateListener;
import us.quasatro.quasatro.General.Validator.CanvasScale;
import us.quasatro.quasatro.Utils.Popper.ToolbarAnimationListener;

public class TextFragment extends FilterFragment implements OnPan1FastListener, OnPan2Listener, OnPinchListener, OnRotateListener {

    TextLayer textLayer;
    private OutsideShadeLayer scissorDrawer;
    /**
     * Selected on resume; while it stays selected a one-finger pan moves the text. SPACING, SHADOW
     * and OPACITY equal the item positions on Lollipop and later: Font 0, Color 1, Alignment 2,
     * Spacing 3, Shadow 4, Opacity 5.
     */
    private final int MOVE_TEXT_BOARD = -1;
    private final int OPACITY = 5;
    private final int SHADOW = 4;
    private final int SPACING = 3;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_text;
    }

    @Override
    protected int getToolID() {
        return 12;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context context) {
        ArrayList<ToolbarItem> items = new ArrayList<>();
        items.add(new ResourceItem(R.drawable.icn_font, context.getString(R.string.Font), 1, 0));
        items.add(new ResourceItem(R.drawable.ic_fill, context.getString(R.string.Color), 1, 0));
        items.add(new ResourceItem(R.drawable.icn_aligment, context.getString(R.string.Alignment), 1, 0));
        // Without the Spacing item, Shadow and Opacity sit at positions 3 and 4 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            items.add(new ResourceItem(R.drawable.icn_spacing, context.getString(R.string.Spacing)));
        items.add(new ResourceItem(R.drawable.icn_shadow, context.getString(R.string.Shadow)));
        items.add(new ResourceItem(R.drawable.icn_opacity, context.getString(R.string.Opacity)));
        return items;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = canvas.resize(CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    protected StateBase applyFunction() {
        // The result goes into the application's canvas, not the screen-scaled quasatroCanvas used
        // for the preview.
        Canvas canvas = QuasatroApplication.get().getCanvas();
        ForegroundLayer foregroundLayer;

        // Nothing is added and null is returned when the text was never edited.
        if (textLayer.isEdited()) {
            Bitmap fullTextBitmap = textLayer.getBitmap();
            Bitmap resizedBitmap = textLayer.exportBitmap();
            foregroundLayer = new ForegroundLayer();
            foregroundLayer.setIsText(true);
            int layerIndex = canvas.addLayer(foregroundLayer);
            int colour = textLayer.getTextColor();
            // Colour channels go in as 0–1 floats, e.g. 0xFF8040 gives 1.0, 128/255 ≈ 0.502 and
            // 64/255 ≈ 0.251.
            Image image = Image.createTextImage(fullTextBitmap, resizedBitmap, Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f, textLayer.isShadowEnabled());
            canvas.setLayerImage(layerIndex, image);
            // The matrix built up by translate, scaleText and rotate is copied onto the new layer.
            foregroundLayer.setMatrix(textLayer.getMatrix());
            return new CanvasState(canvas, foregroundLayer);
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
        return v;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Spacing, shadow and opacity all share this one 0–100 slider range.
        setSliderRange(0, 100);
        //add text layer
        RectF layerBounds = quasatroCanvas.layer().boundingRect();
        if (textLayer != null) {
            canvasOverlay.removeLayer(textLayer);
        }

        textLayer = new TextLayer(layerBounds);
        canvasOverlay.addLayer(textLayer);
        textLayer.restoreState(getArgumentsBundle());
        canvasOverlay.invalidate();
        // quasatroToolbar may still be null here; selecting MOVE_TEXT_BOARD makes the next
        // one-finger pan move the text.
        if (quasatroToolbar != null) {
            quasatroToolbar.setSelectedItem(MOVE_TEXT_BOARD);
        }
    }

    @Override
    public void onLayoutChanged(RectF newLayout) {
        super.onLayoutChanged(newLayout);

        RectF layerBounds = quasatroCanvas.layer().boundingRect();
        RectF scissorBounds = quasatroCanvas.layer().boundingRect();

        textLayer.onBoundsChanged(layerBounds, scissorBounds);

        if (scissorDrawer != null) {
            canvasOverlay.removeLayer(scissorDrawer);
        }

        scissorDrawer = new OutsideShadeLayer(scissorBounds, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addLayer(scissorDrawer);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan1Fast(PointF delta, PointF current) {
        int selectedItem = quasatroToolbar.getSelectedItem();
        // Only the slider items (position above 2) move the slider by the finger's horizontal move.
        if (selectedItem > 2)
            setSliderValue(delta.x);

        // Without the spacing item (before Lollipop) the following items move one index down,
        // so the cases fall through to the next one.
        switch (selectedItem) {
            case MOVE_TEXT_BOARD:
                textLayer.translate(delta);
                break;
            // Before Lollipop, Shadow at position 3 enters here, skips the spacing call and falls
            // into SHADOW, where selectedItem == 3 passes; Opacity at position 4 enters at SHADOW,
            // fails both tests and falls into OPACITY.
            case SPACING:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The slider was already moved above, so each property receives the post-move
                    // value.
                    textLayer.setSpacing(getSliderValue());
                    break;
                }
            case SHADOW:
                if ((selectedItem == 3 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textLayer.setShadowValue(getSliderValue());
                    break;
                }
            case OPACITY:
                // The Opacity item sets the shadow's alpha, not the text's.
                textLayer.setShadowAlpha(getSliderValue());
                break;
            default:
                break;
        }
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan2(PointF delta) {
        // A two-finger pan moves the text whatever toolbar item is selected.
        textLayer.translate(delta);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPinch(float scale, PointF centerOnScreenCoordinate) {
        textLayer.scaleText(scale, centerOnScreenCoordinate);
        canvasOverlay.invalidate();
    }

    @Override
    public void onRotate(float angle, PointF centerOnScreenCoordinate) {
        textLayer.rotate(angle, centerOnScreenCoordinate);
        canvasOverlay.invalidate();
    }

    @Override
    public void onTap1(PointF onScreenPoint) {
        // Unlike the font picker, text entry is added on top without a pop, and a copy of the
        // passed state is also kept in argumentsBundle.
        communicator.navigate(CanvasFragment.newInstance(TextEnterFragment.class), HistoryMode.ADD, textLayer.saveState());
        argumentsBundle = textLayer.saveState();
    }

    @Override
    public void onToolbarItemSelected(final ToolbarItem item, int id, int order) {
        // Indexed by toolbar position 0–2: Font, Color, Alignment.
        final Class[] fontClasses = new Class[]{TextFontFragment.class, TextColorFragment.class, TextAlignFragment.class};
        if (communicator != null && id <= 2) {
            // The overlay is hidden at once, while navigation waits for the toolbar hide animation
            // to finish; the state is saved inside the callback, so it is taken at that moment.
            canvasOverlay.setVisibility(View.INVISIBLE);
            hideToolbars(new ToolbarAnimationListener() {
                @Override
                public void onToolbarAnimated() {
                    communicator.navigate(CanvasFragment.newInstance(fontClasses[id]), HistoryMode.ADD, textLayer.saveState());
                    argumentsBundle = textLayer.saveState();
                }
            });
        } else {
            // Slider items are matched by label rather than by position, so these checks hold
            // whether or not Spacing is present.
            if (item.getLabel().equals(getString(R.string.Spacing))) {
                // Selecting Spacing or Shadow switches the effect on, reapplies its stored value
                // and moves the slider to it, so the next pan continues from the current value.
                textLayer.setLetterSpacingEnabled(true);
                textLayer.setSpacing(textLayer.getSpacingValue());
                setSliderAbsValue(textLayer.getLetterSpacing());
            } else if (item.getLabel().equals(getString(R.string.Shadow))) {
                textLayer.setShadowEnabled(true);
                textLayer.setShadowValue(textLayer.getShadowValue());
                setSliderAbsValue(textLayer.getShadowValue());
            } else if (item.getLabel().equals(getString(R.string.Opacity))) {
                // Opacity has no enable flag; it only reapplies the alpha and syncs the slider.
                textLayer.setShadowAlpha(textLayer.getShadowAlpha());
                setSliderAbsValue(textLayer.getShadowAlpha());
            }
        }
        canvasOverlay.invalidate();
    }

}
