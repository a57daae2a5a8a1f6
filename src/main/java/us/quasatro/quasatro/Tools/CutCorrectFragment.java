/*
 * The mask comes from a handed-over CutEngine or, failing that, from the layer's own alpha with a
 * new engine taught on it. Strokes go through LineRenderer, which holds the edited mask and its
 * undo history, and each Brush or Fill stroke first gets the engine's model mask as a guide. Undo
 * walks back through strokes and, when the engine was handed over, finally leaves this screen.
 * applyFunction maps the mask onto the full-size canvas, records which tools were used and writes
 * the resulting cut-outs as PNG files.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.Layers.UndoRedoHandler;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.OnItemToggledListener;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Base.Handles;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.CutState;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.LayerImageState;
import us.quasatro.quasatro.Canvas.LineRenderer;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction.OnDownListener;
import us.quasatro.quasatro.General.UIInteraction.OnNotDownListener;
import us.quasatro.quasatro.General.UIInteraction.OnPan1FastListener;
import us.quasatro.quasatro.General.UIInteraction.OnPan2Listener;
import us.quasatro.quasatro.General.UIInteraction.OnPinchListener;
import us.quasatro.quasatro.Oculus.CutEngine;
import us.quasatro.quasatro.Oculus.ObjectExtractor;
import us.quasatro.quasatro.Utils.Magnifier;
import us.quasatro.quasatro.Utils.QuasatroSeekBar;
import us.quasatro.quasatro.Utils.QuasatroSeekBar.QuasatroSeekBarListener;
import us.quasatro.quasatro.Utils.StatisticsManager;

import static us.quasatro.quasatro.General.Validator.CanvasScale.CANVAS_SCALE_CUT;

/**
 * Cut correction tool. Starts from the CutEngine result handed over by CutSelectFragment
 * ("key_cut_engine"), or from the alpha of a layer that is already a cut-out. Brush adds only what
 * the engine's colour model calls foreground, Fill adds and Erase removes freely; Preview shows
 * the cut. Apply cuts the layer at full size and saves each cut-out to the cut-outs album.
 */
public class CutCorrectFragment extends FilterFragment implements OnDownListener, OnNotDownListener,
        OnPan1FastListener, OnPan2Listener, OnPinchListener, UndoRedoHandler, OnItemToggledListener,
        QuasatroSeekBarListener
{
    /**
     * These are positions in the list built by getToolbarItems and are compared with the toolbar's
     * selected item. Reordering that list changes their meaning.
     */
    private static final int ITEM_BRUSH = 0;
    private static final int ITEM_FILL = 1;
    private static final int ITEM_ERASE = 2;

    private LineRenderer lineRenderer;
    private CutEngine engine;
    /**
     * Non-zero only when a handle came in the arguments. onDestroy releases it, and it also lets
     * undo leave this screen.
     */
    private long engineHandle;
    /**
     * True when this fragment created the engine itself, in which case onDestroy finishes it.
     */
    private boolean ownsEngine;
    private Magnifier magnifier;
    private QuasatroSeekBar bottomSeekBar;
    private Layer activeLayer;
    private LayerDisplayMode displayMode = LayerDisplayMode.standard;
    private int toolItem = ITEM_BRUSH;

    // What was used, for the statistics event on apply
    private boolean usedErase;
    private boolean usedSmart;
    private boolean usedPreview;

    //===== SET-UP ================================
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_cut_correct;
    }

    @Override
    protected int getToolID()
    {
        return 0;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context context)
    {
        List<ToolbarItem> result = new ArrayList<ToolbarItem>();
        result.add(new ResourceItem(R.drawable.ic_brush, getString(R.string.Brush)));
        result.add(new ResourceItem(R.drawable.ic_fill, getString(R.string.Fill)));
        result.add(new ResourceItem(R.drawable.ic_erase, getString(R.string.Erase)));
        result.add(new ResourceItem(R.drawable.ic_preview, getString(R.string.Preview), 2, 0));
        return result;
    }

    @Override
    protected int getToolbarSelectedItem()
    {
        return ITEM_BRUSH;
    }

    @Override
    protected void initCanvases(Canvas src)
    {
        // The cut-scale canvas sets the size of the mask edited here, and applyFunction scales
        // that mask up to the full image.
        quasatroCanvas = src.getCutCanvas(CANVAS_SCALE_CUT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        magnifier = view.findViewById(R.id.cut_magnifier);
        bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
        bottomSeekBar.init(canvasOverlay, this);
        quasatroToolbar.setToggleListener(this);

        activeLayer = quasatroCanvas.layer();
        Image image = activeLayer.image();

        // A missing arguments bundle counts as no handle.
        engineHandle = (null != argumentsBundle) ? argumentsBundle.getLong("key_cut_engine", 0) : 0;
        Image seed = null;
        if (0 != engineHandle)
        {
            engine = CutEngine.fromHandle(engineHandle);
            seed = engine.resultMask();
        }
        // Also reached when a handed-over engine has no result mask. engineHandle then stays set,
        // so the handle is still released and undo can still return.
        if (null == seed)
        {
            // Already a cut-out: the layer's alpha is the mask, and an own engine learns its colours
            seed = maskFromAlpha(image);
            engine = new CutEngine(0, image);
            ownsEngine = true;
            engine.start();
            engine.learnMask(seed);
        }

        // The engine's result stays untouched; the renderer draws into a copy
        lineRenderer = new LineRenderer(0L);
        lineRenderer.setCurrentMask(Image.cloneImage(seed));

        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar, R.id.bottom_seekbar});

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (0 != engineHandle)
        {
            Handles.release(engineHandle);
        }
        if (ownsEngine)
        {
            engine.setFinished();
        }
    }

    private static Image maskFromAlpha(Image image)
    {
        Bitmap bitmap = image.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++)
        {
            // Keeps each pixel's alpha and swaps its colour for MASK_COLOR's, so 0x80123456 keeps
            // alpha 0x80 and fully transparent pixels stay out of the mask.
            pixels[i] = (pixels[i] & 0xFF000000) | (LineRenderer.MASK_COLOR & 0xFFFFFF);
        }
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
        return new Image(mask);
    }

    //===== TOOLBARS ================================
    /**
     * Tapping the tool that is already selected opens the brush size bar.
     */
    @Override
    public void onToolbarItemSelected(ToolbarItem item, int position, int oldPosition)
    {
        // toolItem changes after the comparison, so the first tap on a new tool only switches to
        // it and a second tap opens the size bar.
        if (position == toolItem)
        {
            popper.show(0, 1, null);
        }
        toolItem = position;
    }

    @Override
    public void onSeekerButtonClicked(boolean seekerVisible)
    {
        popper.show(0, 0, null);
    }

    @Override
    public void onToolbarItemToggled(ToolbarItem item, boolean toggled)
    {
        // usedPreview stays true once preview has been turned on at least once.
        displayMode = toggled ? LayerDisplayMode.cut_preview : LayerDisplayMode.standard;
        usedPreview |= toggled;
        // The background is updated first because getCanvasBackground reads displayMode.
        communicator.setCanvasBackground(getCanvasBackground());
        redraw();
    }

    @Override
    public Drawable getCanvasBackground()
    {
        if (LayerDisplayMode.cut_preview == displayMode)
        {
            return ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
        }
        return super.getCanvasBackground();
    }

    //===== GESTURES ================================
    @Override
    public void onDown(PointF p)
    {
        // Width relative to the layer's screen height, as in CutSelectFragment
        float relWidth = bottomSeekBar.getProgress() / activeLayer.boundingRect().height();
        // The stroke type comes from the toolbar's selection, not from toolItem. Erase strokes get
        // no guide, and addItem's flag is true for Brush and false for Fill. For width, a progress
        // of 30 on a layer 600 high gives 0.05.
        int selected = quasatroToolbar.getSelectedItem();
        if (ITEM_ERASE == selected)
        {
            lineRenderer.addEraseItem(relWidth);
        }
        else
        {
            lineRenderer.setGuide(engine.modelMask());
            lineRenderer.addItem(relWidth, ITEM_FILL != selected);
        }
    }

    @Override
    public void onPan1Fast(PointF delta, PointF currentPoint)
    {
        RectF layerRect = activeLayer.boundingRect();
        float scale = lineRenderer.getMaskScale(activeLayer);
        // Converts a screen point to a mask pixel: offset from the layer's top-left, times the
        // mask scale. With left 100, x 250 and scale 2, the mask x is 300.
        PointF imagePoint = new PointF((currentPoint.x - layerRect.left) * scale,
                (currentPoint.y - layerRect.top) * scale);

        if (lineRenderer.addPoint(imagePoint))
        {
            // The usage flags and the magnifier change only when addPoint accepted the point.
            int selected = quasatroToolbar.getSelectedItem();
            usedErase |= (ITEM_ERASE == selected);
            usedSmart |= (ITEM_BRUSH == selected);
            magnifier.drawLayer(quasatroCanvas, lineRenderer.currentMask(), displayMode, currentPoint,
                    bottomSeekBar.getProgress());
        }
    }

    @Override
    public void onNotDown(PointF p)
    {
        magnifier.hide();
    }

    @Override
    public void onPan2(PointF offset)
    {
        quasatroCanvas.move(-1, offset);
    }

    @Override
    public void onPinch(float scale, PointF center)
    {
        quasatroCanvas.zoom(-1, scale, scale, center);
    }

    //===== HISTORY ================================
    /**
     * With no stroke left, undo leads back to the outline screen when it opened this one.
     */
    @Override
    public boolean canUndo()
    {
        // lineRenderer is null until onCreateView runs. With a handed-over engine, undo is always
        // available because its last step leaves this screen.
        return ((null != lineRenderer) && lineRenderer.canUndo()) || (0 != engineHandle);
    }

    @Override
    public boolean canRedo()
    {
        return (null != lineRenderer) && lineRenderer.canRedo();
    }

    @Override
    public void onUndo()
    {
        if (lineRenderer.canUndo())
        {
            lineRenderer.undo();
            redraw();
        }
        else if ((0 != engineHandle) && (null != communicator))
        {
            Bundle bundle = new Bundle();
            // The screen popped back to receives key_cut_forward set to true.
            bundle.putBoolean("key_cut_forward", true);
            communicator.navigate(null, HistoryMode.POP, bundle);
        }
    }

    @Override
    public void onRedo()
    {
        lineRenderer.redo();
        redraw();
    }

    @Override
    public void redraw()
    {
        // Does nothing while either value is null.
        if ((null != communicator) && (null != lineRenderer))
        {
            communicator.displayLayer(activeLayer, lineRenderer.currentMask(), displayMode);
        }
    }

    //===== APPLY ================================
    /**
     * Runs off the UI thread on the full-size canvas. A background that is not a cut-out yet is
     * split into cut-out layers; any other layer gets the mask, scaled to it, as its alpha.
     */
    @Override
    protected StateBase applyFunction()
    {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        Image mask = lineRenderer.currentMask();
        ArrayList<Image> cutouts = new ArrayList<>();
        StateBase state;

        // A background that is already a cut-out takes the else branch, the same as any other
        // layer.
        if (canvas.backgroundIsActive() && !canvas.layer().isCutout())
        {
            // The speck limit is the mask's pixel count / 2000 with a floor of 1, so a 1000 x 800
            // mask drops objects under 400 pixels.
            int before = canvas.layersCount();
            // initCutouts scales the cut-scale objects up to the background. Specks under 0.05 % of
            // the picture are dropped.
            state = canvas.initCutouts(new ObjectExtractor(mask, Math.max(1, (int) (mask.width() * mask.height()) / 2000)));
            // Every layer from the count taken before initCutouts onward is treated as a new
            // cut-out.
            for (int i = before; i < canvas.layersCount(); i++)
            {
                cutouts.add(canvas.layerAtIndex(i).image());
            }
        }
        else
        {
            Image full = canvas.activeImage();
            int w = (int) full.width();
            int h = (int) full.height();
            Image fullMask = new Image(Bitmap.createScaledBitmap(mask.getBitmap(), w, h, true));
            int idx = canvas.activeIndex();
            CombinedState combined = new CombinedState();
            // For the background, the state records only the image change. Any other layer also
            // gets a CutState, appended before its image state.
            Layer layer = canvas.backgroundIsActive() ? canvas.layer() : canvas.activeLayer();
            if (!canvas.backgroundIsActive())
            {
                combined.append(new CutState(canvas.activeLayer()));
            }
            combined.append(new LayerImageState(canvas, idx));

            // New alpha = mask, never more than the layer had: pixels without colour stay clear
            int[] pixels = new int[w * h];
            int[] maskPixels = new int[w * h];
            full.getBitmap().getPixels(pixels, 0, w, 0, 0, w, h);
            fullMask.getBitmap().getPixels(maskPixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++)
            {
                // Example: layer alpha 200 under mask 255 stays 200, and layer alpha 255 under
                // mask 0 becomes 0. The colour bytes are kept.
                int alpha = Math.min(pixels[i] >>> 24, maskPixels[i] >>> 24);
                pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
            }
            Bitmap cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cut.setPixels(pixels, 0, w, 0, 0, w, h);
            Image cutImage = new Image(cut);
            canvas.setLayerImage(idx, cutImage);
            // For the background, a later apply then takes this branch again instead of splitting
            // into objects.
            layer.setIsCutout(true);
            cutouts.add(cutImage);
            state = combined;
        }

        // Statistics and files come after the canvas change, and a failed save does not undo the
        // apply.
        StatisticsManager.addCutCorrectEvent(usedErase, usedSmart, usedPreview);
        saveCutouts(cutouts);
        return state;
    }

    /**
     * PNG files in filesDir/<pix_dir_name>, the picker's cut-outs album.
     */
    private void saveCutouts(List<Image> cutouts)
    {
        QuasatroApplication app = QuasatroApplication.get();
        File dir = new File(app.getFilesDir(), app.getString(R.string.pix_dir_name));
        // The result of mkdirs is not checked. Without the folder, opening the file throws an
        // IOException and that cut-out is skipped.
        dir.mkdirs();
        // One timestamp covers the whole batch and the index is the suffix, so the files of one
        // apply never collide with each other.
        long time = System.currentTimeMillis();
        for (int i = 0; i < cutouts.size(); i++)
        {
            File file = new File(dir, "cut_" + time + "_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file))
            {
                // PNG is lossless, so the quality value is ignored.
                cutouts.get(i).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            catch (IOException e)
            {
                // Removes a partly written file.
                file.delete();
            }
        }
    }
}
