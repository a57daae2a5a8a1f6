/*
 * Paints soft round dabs into per-layer alpha masks and keeps one linear stroke history across all
 * layers. addItem opens a stroke, and the stroke enters history on its first addPoint that reaches
 * the mask. It ends at the next addItem, changeParams, undo or redo. Painting combines a snapshot
 * of the whole mask taken at the stroke's start with a coverage buffer holding the highest dab
 * intensity per pixel, and only the rectangle touched by the latest segment is written back. Undo
 * rebuilds a layer's mask from its untouched base by replaying that layer's remaining strokes,
 * while redo replays one stroke on a fresh copy of the current mask.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Soft brush that paints the blend masks of foreground layers (double exposure Refine). Paint
 * (mode 0) adds alpha to the mask and erase (mode 1) removes it. Each stroke covers a pixel at
 * most once, with the strongest dab that reached it, so a slow drag does not build up. The
 * strokes of all layers form one history; undo and redo rebuild the mask of the stroke's layer
 * from the mask it had before its first stroke.
 */
public class StrengthLineRenderer
{
    /**
     * Marks that no layer has been chosen yet; in that state a pending image is kept rather than
     * discarded.
     */
    private static final int NO_LAYER = Integer.MIN_VALUE;
    private static final int MODE_PAINT = 0;
    private static final float MAX_STRENGTH = 1.5f;
    // Gradient of a dab, as BrushCursorLayer previews it: opaque up to the stop, then fading out.
    // Above strength 1 the stop moves out by 0.2 more and the middle is only MIDDLE_ALPHA strong.
    private static final float OVER_STOP_SHIFT = 0.2f;
    private static final float MIDDLE_ALPHA = 0x99 / 255f;
    // Dab spacing along a segment, as a fraction of the radius.
    private static final float DAB_SPACING = 0.2f;

    //===== TYPES =================================
    private static class Stroke
    {
        final int layerIdx;
        final float radius;
        int mode = -1;
        final ArrayList<float[]> points = new ArrayList<>();   // x, y, strength in image pixels

        Stroke(int layerIdx, float radius)
        {
            this.layerIdx = layerIdx;
            this.radius = radius;
        }
    }

    private static class LayerMask
    {
        final Image base;   // mask before the first stroke; never drawn into
        Image mask;         // live mask, drawn into and set on the layer

        LayerMask(Image base)
        {
            this.base = base;
            this.mask = mutableCopy(base);
        }
    }

    //===== FIELDS ================================
    private final HashMap<Integer, LayerMask> masks = new HashMap<>();
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private int historyPosition;                // strokes [0, historyPosition) are applied
    private int activeIdx = NO_LAYER;
    /**
     * Image for the active layer that is waiting for its first stroke. Only addItem turns it into
     * a LayerMask, and it is dropped whenever the active layer changes.
     */
    private Image pendingImage;
    /**
     * The stroke opened by addItem. It is null once ended, and addPoint then does nothing.
     */
    private Stroke currentStroke;

    // Buffers of the stroke being painted: mask pixels at its start and its coverage (0..1).
    private int[] strokeStart;
    private float[] strokeCoverage;
    private int bufferWidth, bufferHeight;
    /**
     * Bounding box of the pixels stamped since resetDirty; left greater than right marks it empty.
     */
    private int dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;

    //===== CONSTRUCTORS ==========================
    public StrengthLineRenderer()
    {
    }

    //===== API ===================================
    /**
     * The mask the active layer starts from (the caller passes a copy). Once the renderer holds a
     * mask for that layer, its own mask wins and the image is ignored, so undo is not overwritten.
     */
    public void setActiveImage(Image image)
    {
        // Before any layer is chosen, activeIdx is NO_LAYER, which has no mask, so the image is
        // held and the first addItem uses it for whatever layer that call names.
        if (!masks.containsKey(activeIdx))
        {
            pendingImage = image;
        }
    }

    public void changeParams(int activeIdx, float width, float height)
    {
        endStroke();

        this.activeIdx = activeIdx;
        // The stroke was ended first so that further points cannot reach the old layer; the
        // pending image is dropped because it was given for the previous layer.
        pendingImage = null;
    }

    /**
     * Starts a stroke on layer activeIdx. relSize is the brush diameter relative to the layer's
     * longest on-screen edge; width and height are the layer image's pixel size.
     */
    public void addItem(float relSize, int activeIdx, float width, float height)
    {
        endStroke();

        if (NO_LAYER != this.activeIdx && this.activeIdx != activeIdx)
        {
            // The image given before belongs to another layer.
            pendingImage = null;
        }

        this.activeIdx = activeIdx;

        // When no image was given and no mask exists, the stroke is still opened, but every
        // addPoint returns false for it.
        if (!masks.containsKey(activeIdx) && null != pendingImage)
        {
            masks.put(activeIdx, new LayerMask(pendingImage));
            pendingImage = null;
        }

        // The radius is in image pixels and is at least 1: relSize 0.1 on a 2000 x 1000 image
        // gives 0.1 * 2000 / 2 = 100.
        float radius = Math.max(1f, relSize * Math.max(width, height) / 2f);
        currentStroke = new Stroke(activeIdx, radius);
    }

    /**
     * Paints from the previous point of the stroke to imagePoint (image pixels). strength is
     * 0..1.5 and mode is 0 (paint) or 1 (erase). Returns false when nothing was painted.
     */
    public boolean addPoint(PointF imagePoint, float strength, int mode)
    {
        if (null == imagePoint || null == currentStroke)
        {
            return false;
        }

        LayerMask layerMask = masks.get(currentStroke.layerIdx);

        // No mask means no image was ever supplied for this layer, so such a stroke never enters
        // history.
        if (null == layerMask)
        {
            return false;
        }

        Bitmap bitmap = layerMask.mask.getBitmap();
        float radius = currentStroke.radius;

        // A point whose dab misses the mask is dropped.
        if (imagePoint.x + radius < 0 || imagePoint.y + radius < 0 ||
            imagePoint.x - radius > bitmap.getWidth() || imagePoint.y - radius > bitmap.getHeight())
        {
            return false;
        }

        // Strength is clamped to 0..1.5; each point keeps its own, and a segment uses the strength
        // of its end point.
        float[] point = new float[]{imagePoint.x, imagePoint.y, clampStrength(strength)};

        if (currentStroke.points.isEmpty())
        {
            // The first painted point puts the stroke into history, dropping what could be redone.
            while (strokes.size() > historyPosition)
            {
                strokes.remove(strokes.size() - 1);
            }

            strokes.add(currentStroke);
            historyPosition = strokes.size();
            // Only the first painted point's mode counts; the mode arguments of later points are
            // ignored.
            currentStroke.mode = mode;

            // Snapshots the mask as it stands before this stroke. Every later segment combines
            // with this snapshot rather than with what earlier segments wrote, which is why
            // coverage takes a maximum instead of accumulating.
            beginBuffers(bitmap);
        }

        float[] previous = currentStroke.points.isEmpty() ? null : currentStroke.points.get(currentStroke.points.size() - 1);
        currentStroke.points.add(point);

        // Only this segment's rectangle is flushed; pixels from earlier segments are rewritten
        // only where this one overlaps them, with the same or higher coverage.
        resetDirty();
        paintSegment(currentStroke, previous, point);
        flush(bitmap, currentStroke.mode);

        return true;
    }

    /**
     * The live mask of the active layer, or null while the renderer holds none for it.
     */
    public Image currentMask()
    {
        LayerMask layerMask = masks.get(activeIdx);

        return null != layerMask ? layerMask.mask : null;
    }

    /**
     * Layer index the renderer works on; after undo or redo, the layer of that stroke.
     */
    public int active()
    {
        return activeIdx;
    }

    public boolean canUndo()
    {
        return historyPosition > 0;
    }

    public boolean canRedo()
    {
        return historyPosition < strokes.size();
    }

    public void undo()
    {
        if (!canUndo())
        {
            return;
        }

        // The stroke must end before replay because replay reuses the same start and coverage
        // buffers; continuing the stroke afterwards would combine with the wrong snapshot.
        endStroke();

        historyPosition--;
        int layerIdx = strokes.get(historyPosition).layerIdx;
        activeIdx = layerIdx;
        pendingImage = null;

        // Rebuilds from the base mask with the strokes still applied on that layer.
        LayerMask layerMask = masks.get(layerIdx);
        // The mask is rebuilt on a new image from base, so the image the layer holds now is left
        // as it was. masks always has this layer, because a stroke enters history only after its
        // mask was found, and entries are never removed.
        layerMask.mask = mutableCopy(layerMask.base);

        // Example: with strokes A on layer 0, B on layer 1 and C on layer 0, and position 3, undo
        // moves to 2 and rebuilds layer 0 from its base with A only; layer 1 is untouched.
        for (int i = 0; i < historyPosition; i++)
        {
            Stroke stroke = strokes.get(i);

            if (stroke.layerIdx == layerIdx)
            {
                replay(layerMask.mask, stroke);
            }
        }
    }

    public void redo()
    {
        if (!canRedo())
        {
            return;
        }

        endStroke();

        Stroke stroke = strokes.get(historyPosition);
        historyPosition++;
        activeIdx = stroke.layerIdx;
        pendingImage = null;

        // A new image, so the one the layer holds now is not changed under it.
        LayerMask layerMask = masks.get(stroke.layerIdx);
        layerMask.mask = mutableCopy(layerMask.mask);
        // Redo replays only this one stroke, on top of the mask that the earlier strokes already
        // produced.
        replay(layerMask.mask, stroke);
    }

    //===== HELPERS ===============================
    private static Image mutableCopy(Image image)
    {
        return Image.createFromBitmap(image.getBitmap());
    }

    private static float clampStrength(float strength)
    {
        return Math.max(0f, Math.min(MAX_STRENGTH, strength));
    }

    /**
     * Dab opacity at distance t (0 centre, 1 edge) for the given strength.
     */
    private static float dabIntensity(float t, float strength)
    {
        // Past the rim a dab adds nothing, so the corners of stamp's square bounds stay at 0.
        if (t >= 1f)
        {
            return 0f;
        }

        if (strength <= 1f)
        {
            // Example: strength 0.6 puts the stop at 0.4, and t = 0.7 gives (1 - 0.7) / (1 - 0.4)
            // = 0.5. Strength 1 gives a cone from 1 at the centre to 0 at the rim, and strength 0
            // gives a full-opacity disc.
            float stop = 1f - strength;

            return t <= stop ? 1f : (1f - t) / (1f - stop);
        }

        // Example: strength 1.5 gives stop 0.7. Opacity falls from 1 at the centre to MIDDLE_ALPHA
        // at t = 0.7, where both pieces meet, and then to 0 at the rim.
        float stop = strength - 1f + OVER_STOP_SHIFT;

        if (t <= stop)
        {
            return 1f - (1f - MIDDLE_ALPHA) * t / stop;
        }

        return MIDDLE_ALPHA * (1f - t) / (1f - stop);
    }

    private void endStroke()
    {
        currentStroke = null;
    }

    /**
     * The buffers are kept between strokes and reused while the mask size stays the same.
     */
    private void beginBuffers(Bitmap bitmap)
    {
        bufferWidth = bitmap.getWidth();
        bufferHeight = bitmap.getHeight();

        // A new array starts zeroed, so coverage needs clearing only when it is reused; a mask
        // with a different pixel count reallocates both buffers.
        if (null == strokeStart || strokeStart.length != bufferWidth * bufferHeight)
        {
            strokeStart = new int[bufferWidth * bufferHeight];
            strokeCoverage = new float[bufferWidth * bufferHeight];
        }
        else
        {
            Arrays.fill(strokeCoverage, 0f);
        }

        bitmap.getPixels(strokeStart, 0, bufferWidth, 0, 0, bufferWidth, bufferHeight);
    }

    private void resetDirty()
    {
        // An empty box: any stamp pulls left and top below these values and pushes right and
        // bottom past -1.
        dirtyLeft = bufferWidth;
        dirtyTop = bufferHeight;
        dirtyRight = -1;
        dirtyBottom = -1;
    }

    /**
     * Paints the whole stroke into mask (used by undo and redo).
     */
    private void replay(Image mask, Stroke stroke)
    {
        Bitmap bitmap = mask.getBitmap();

        // Replay uses the same buffers as live painting and flushes once for the whole stroke.
        // Coverage only grows and every flush starts from the snapshot, so the result matches the
        // stroke painted point by point.
        beginBuffers(bitmap);
        resetDirty();

        float[] previous = null;

        for (float[] point : stroke.points)
        {
            paintSegment(stroke, previous, point);
            previous = point;
        }

        flush(bitmap, stroke.mode);
    }

    /**
     * Dabs from previous (already stamped, or null for the first point) to point.
     */
    private void paintSegment(Stroke stroke, float[] previous, float[] point)
    {
        // The first point gets a single dab; later segments skip their starting point because it
        // was already stamped.
        if (null == previous)
        {
            stamp(point[0], point[1], stroke.radius, point[2]);

            return;
        }

        float dx = point[0] - previous[0];
        float dy = point[1] - previous[1];
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float step = Math.max(1f, stroke.radius * DAB_SPACING);
        // Example: radius 20 gives step 4, so a 10-pixel segment needs ceil(10 / 4) = 3 dabs, at
        // 1/3, 2/3 and the end. A zero-length segment still stamps once at the point.
        int count = Math.max(1, (int) Math.ceil(length / step));

        for (int i = 1; i <= count; i++)
        {
            float f = (float) i / count;
            stamp(previous[0] + dx * f, previous[1] + dy * f, stroke.radius, point[2]);
        }
    }

    private void stamp(float cx, float cy, float radius, float strength)
    {
        // Clipped to the buffer, so dabs that hang over an edge touch only pixels inside it; a dab
        // wholly outside leaves the box empty and returns.
        int left = Math.max(0, (int) Math.floor(cx - radius));
        int top = Math.max(0, (int) Math.floor(cy - radius));
        int right = Math.min(bufferWidth - 1, (int) Math.ceil(cx + radius));
        int bottom = Math.min(bufferHeight - 1, (int) Math.ceil(cy + radius));

        if (left > right || top > bottom)
        {
            return;
        }

        for (int y = top; y <= bottom; y++)
        {
            // Distances are measured from pixel centres, hence the 0.5.
            float dy = y + 0.5f - cy;
            int row = y * bufferWidth;

            for (int x = left; x <= right; x++)
            {
                float dx = x + 0.5f - cx;
                float t = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                float intensity = dabIntensity(t, strength);

                // Keeping the maximum means a pixel passed over by many dabs ends at the strongest
                // of them, not at their sum.
                if (intensity > strokeCoverage[row + x])
                {
                    strokeCoverage[row + x] = intensity;
                }
            }
        }

        dirtyLeft = Math.min(dirtyLeft, left);
        dirtyTop = Math.min(dirtyTop, top);
        dirtyRight = Math.max(dirtyRight, right);
        dirtyBottom = Math.max(dirtyBottom, bottom);
    }

    /**
     * Writes the dirty rectangle: the alpha at the stroke's start combined with its coverage.
     */
    private void flush(Bitmap bitmap, int mode)
    {
        if (dirtyRight < dirtyLeft || dirtyBottom < dirtyTop)
        {
            return;
        }

        int width = dirtyRight - dirtyLeft + 1;
        int height = dirtyBottom - dirtyTop + 1;
        int[] out = new int[width * height];

        for (int y = 0; y < height; y++)
        {
            int src = (dirtyTop + y) * bufferWidth + dirtyLeft;

            for (int x = 0; x < width; x++)
            {
                int pixel = strokeStart[src + x];
                float coverage = strokeCoverage[src + x];
                float alpha = pixel >>> 24;

                // Paint moves alpha toward 255 and erase moves it toward 0 by the coverage. Alpha
                // 100 with coverage 0.5 becomes 100 + 155 * 0.5 = 177.5, written as 178, or 100 *
                // 0.5 = 50 when erasing. Any mode other than 0 erases.
                if (MODE_PAINT == mode)
                {
                    alpha += (255f - alpha) * coverage;
                }
                else
                {
                    alpha *= 1f - coverage;
                }

                // Only alpha changes; the colour bits of the start pixel are kept.
                out[y * width + x] = (Math.round(alpha) << 24) | (pixel & 0x00FFFFFF);
            }
        }

        bitmap.setPixels(out, 0, width, dirtyLeft, dirtyTop, width, height);
    }
}
