/*
 * Lets the user paint strokes over the layer and feeds the resulting mask to a CutEngine that
 * computes the cut. A LineRenderer records the strokes in image pixels. Each time the finger
 * lifts, the current mask is sent to the engine, which is first restarted if it has stopped. The
 * Next button starts a progress overlay that polls getProgress; when it finishes, the fragment
 * navigates to CutCorrectFragment with a duplicated engine handle. Redo doubles as the forward
 * step when no stroke is left to redo and the last result is still current.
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

import com.mibenex.blurphoto.blurpics.Layers.UndoRedoHandler;
import com.mibenex.blurphoto.blurpics.Layers.ProgressStyle;
import com.mibenex.blurphoto.blurpics.Layers.ProgressTracker;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;
import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;

import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.LineRenderer;
import us.quasatro.quasatro.General.UIInteraction.OnDownListener;
import us.quasatro.quasatro.General.UIInteraction.OnNotDownListener;
import us.quasatro.quasatro.General.UIInteraction.OnPan1FastListener;
import us.quasatro.quasatro.General.UIInteraction.OnPan2Listener;
import us.quasatro.quasatro.General.UIInteraction.OnPinchListener;
import us.quasatro.quasatro.Oculus.CutEngine;
import us.quasatro.quasatro.Utils.Magnifier;
import us.quasatro.quasatro.Utils.QuasatroSeekBar;
import us.quasatro.quasatro.Utils.StatisticsManager;

import static us.quasatro.quasatro.General.Validator.CanvasScale.CANVAS_SCALE_CUT;

public class CutSelectFragment extends FilterFragment implements OnDownListener,
        OnNotDownListener, OnPan1FastListener, OnPan2Listener, OnPinchListener, UndoRedoHandler, ProgressTracker
{
    private LineRenderer lineRenderer;
    private CutEngine engine;
    private Magnifier magnifier;
    private QuasatroSeekBar bottomSeekBar;

    /**
     * When the engine is no longer alive, it is recreated on the active image and started, so the
     * mask is never handed to a stopped engine. Next is enabled afterwards because a mask now
     * exists.
     */
    private void applyMaskToEngine()
    {
        if (!engine.isAlive())
        {
            engine = new CutEngine(0, quasatroCanvas.activeImage());
            engine.start();
        }
        engine.applyMask(lineRenderer.currentMask());
        topToolbar.enableMenuItem(R.id.tool_next, true);
    }

    /**
     * True only when the engine reports progress 100, at least one stroke exists and the arguments
     * carry key_cut_forward set to true. Each true result also logs a statistics event, so calls
     * made through canRedo log as well.
     */
    private boolean canGoForward()
    {
        boolean result = false;

        if ((engine != null) && (lineRenderer != null) && (100 == engine.progress())
                && (lineRenderer.getItemCount() > 0)
                && (argumentsBundle.getBoolean("key_cut_forward", false)))
        {
            StatisticsManager.addCutSelectParamEvent(engine.contourClosed());
            result = true;
        }
        return result;
    }

    private void goForward()
    {
        if (null != communicator)
        {
            Bundle handles = new Bundle();
            // The engine reaches the correction tool as a duplicated handle stored as a long under
            // key_cut_engine.
            handles.putLong("key_cut_engine", engine.duplicateHandle());
            communicator.navigate(CanvasFragment.newInstance(CutCorrectFragment.class),
                    HistoryMode.ADD, handles);
        }
    }

    @Override
    public boolean canRedo()
    {
        // Redo stays available past the last stroke whenever canGoForward allows moving on to
        // correction.
        return ((null != lineRenderer) && (lineRenderer.canRedo())) || canGoForward();
    }

    @Override
    public boolean canUndo()
    {
        return (null != lineRenderer) && (lineRenderer.canUndo());
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_cut_select;
    }

    @Override
    public int getProgress()
    {
        return engine.progress();
    }

    @Override
    protected int getToolID()
    {
        return 0;
    }

    @Override
    protected List<ToolbarItem> getToolbarItems(Context context)
    {
        return null;
    }

    @Override
    protected void initCanvases(Canvas src)
    {
        quasatroCanvas = src.getCutCanvas(CANVAS_SCALE_CUT);
    }

    private Layer activeLayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        magnifier = view.findViewById(R.id.cut_magnifier);
        bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
        bottomSeekBar.init(canvasOverlay, null);
        
        activeLayer = quasatroCanvas.layer();
        Image img = activeLayer.image();
        engine = new CutEngine(0, quasatroCanvas.activeImage());
        engine.start();

        // The stroke mask is sized to the layer image, which is why onPan1Fast converts touches
        // into image pixels.
        lineRenderer = new LineRenderer(img.width(), img.height(), -1);
        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.bottom_seekbar});

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        engine.setFinished();
    }
    
    @Override
    public void onDown(PointF p)
    {
        // Starts a stroke whose width is the seek bar value relative to the layer's on-screen
        // height. A value of 30 over a height of 600 gives 0.05, so the width scales with the
        // layer and not with the screen.
        lineRenderer.addItem(bottomSeekBar.getProgress() / activeLayer.boundingRect().height(), false);
    }

    @Override
    public void onFragmentPause()
    {
        super.onFragmentPause();
        fragmentOverlay.clear();
    }

    @Override
    public void onNotDown(PointF p)
    {
        // Lifting the finger ends the stroke. The mask is sent to the engine and key_cut_forward
        // is cleared, so redo can't jump forward with a result computed before this stroke.
        magnifier.hide();
        applyMaskToEngine();
        if (null != argumentsBundle)
        {
            argumentsBundle.putBoolean("key_cut_forward", false);
        }
    }

    @Override
    public void onPan1Fast(PointF delta, PointF currentPoint)
    {
        // The touch is converted from screen to image pixels by subtracting the layer's top-left
        // corner and scaling. With the layer left at 100, a touch x of 300 and a scale of 2, the
        // image x is 400. The magnifier redraws only when addPoint accepts the point.
        RectF layerRect = activeLayer.boundingRect();
        float layerScreenToImageScale = lineRenderer.getMaskScale(activeLayer);
        PointF imagePoint = new PointF((currentPoint.x - layerRect.left) * layerScreenToImageScale,
                (currentPoint.y - layerRect.top) * layerScreenToImageScale);

        if (lineRenderer.addPoint(imagePoint))
        {
            magnifier.drawLayer(quasatroCanvas, lineRenderer.currentMask(),
                    LayerDisplayMode.standard, currentPoint, bottomSeekBar.getProgress());
        }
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

    @Override
    public void onProgressTrackFinished()
    {
        goForward();
    }

    @Override
    public void onRedo()
    {
        if (lineRenderer.canRedo())
        {
            lineRenderer.redo();
            applyMaskToEngine();
            redraw();
        }
        else if (canGoForward())
        {
            goForward();
        }
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item)
    {
        // With at least one stroke, Next disables itself, hides the overlay and starts a linear
        // progress display with this fragment as tracker; onProgressTrackFinished then calls
        // goForward. With no strokes, it only asks in the title for a contour.
        if (R.id.tool_next == item.getItemId())
        {
            if (lineRenderer.getItemCount() > 0)
            {
                topToolbar.enableMenuItem(R.id.tool_next, false);
                canvasOverlay.setVisibility(View.INVISIBLE);
                fragmentOverlay.start(ProgressStyle.LINEAR, this);
            }
            else
            {
                communicator.setTitle(getString(R.string.please_outline_contour));
            }
        }
    }

    @Override
    public void onUndo()
    {
        // Undo and redo of a stroke each resend the mask, so the engine works on the mask that is
        // shown.
        lineRenderer.undo();
        applyMaskToEngine();
        redraw();
    }

    @Override
    public void redraw()
    {
        if (communicator != null)
        {
            communicator.displayLayer(activeLayer, lineRenderer.currentMask(),
                    LayerDisplayMode.standard);
        }
    }
}
