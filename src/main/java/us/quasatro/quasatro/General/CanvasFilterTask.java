/*
 * Runs filters directly on the calling thread and writes their results into the canvas. It
 * collects one LayerImageState per replaced layer into a CombinedState that the caller can hand to
 * history. The background goes first, then the layers in HashMap iteration order, which is not key
 * order.
 */
package us.quasatro.quasatro.General;

import java.util.HashMap;
import java.util.Map;

import us.quasatro.quasatro.Base.BasicFilter;
import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.LayerImageState;
import us.quasatro.quasatro.Canvas.StateBase;

/**
 * Applies filters to a canvas synchronously (the tools call it from their apply task) and returns
 * the undo state of the change.
 */
public class CanvasFilterTask
{
    private CanvasFilterTask()
    {
    }

    //===== FILTER ================================
    /**
     * Sets the background (-1) to the result of backgroundFilter and each layer k to the result of
     * layerFilters[k]. Either may be null; trivial filters are skipped. Each layer's image is
     * snapshotted just before it is replaced. Returns a CombinedState of those snapshots, or null
     * when nothing changed.
     */
    public static StateBase filterCanvas(Canvas canvas, BasicFilter backgroundFilter, HashMap<Integer, BasicFilter> layerFilters)
    {
        // One CombinedState covers the whole call, so the caller gets a single state for every
        // layer changed.
        CombinedState state = new CombinedState();
        boolean changed = false;

        if (backgroundFilter != null && !backgroundFilter.isTrivial())
        {
            apply(canvas, -1, backgroundFilter, state);
            changed = true;
        }

        if (layerFilters != null)
        {
            for (Map.Entry<Integer, BasicFilter> entry : layerFilters.entrySet())
            {
                BasicFilter filter = entry.getValue();
                if (filter != null && !filter.isTrivial())
                {
                    apply(canvas, entry.getKey(), filter, state);
                    changed = true;
                }
            }
        }

        // Returns null rather than an empty state, so commitToHistory adds no step when every
        // filter was null or trivial.
        return changed ? state : null;
    }

    private static void apply(Canvas canvas, int layerIdx, BasicFilter filter, CombinedState state)
    {
        // process runs first: a filter that throws leaves its layer neither snapshotted nor
        // replaced, while layers handled earlier in the call stay replaced.
        Image result = filter.process();
        // The snapshot must come before setLayerImage; otherwise it would hold the new image
        // instead of the old one.
        state.append(new LayerImageState(canvas, layerIdx));
        canvas.setLayerImage(layerIdx, result);
    }
}
