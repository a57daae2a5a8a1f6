/*
 * Keeps one mask bitmap, the pixels it had when it was set, and an ordered stroke list with a
 * position marking how many strokes are applied. addItem or addEraseItem opens a stroke and
 * addPoint draws each new segment straight into the mask. undo restores the base pixels and
 * replays the strokes before the position, while redo replays only the next one. Smart strokes
 * pass through a shared scratch bitmap and are merged under the guide's alpha. A mask must be set
 * and a stroke opened before addPoint draws anything.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Draws brush strokes into a mask Image (image pixels; alpha = selection, colour MASK_COLOR) and
 * keeps them as a stroke list, so undo and redo rebuild the mask from its base and the strokes.
 * A stroke counts once its first point is drawn.
 */
public class LineRenderer
{
    /** Colour of selected mask pixels; the alpha channel carries the selection. */
    public static final int MASK_COLOR = 0xFFFF3B30;

    /**
     * One stroke holds its width in mask pixels, its erase flag, the guide captured when it
     * started (null unless smart) and its points, which is all that replay needs.
     */
    private static class Item
    {
        final float width;
        final boolean erase;
        final Image guide;
        final ArrayList<PointF> points = new ArrayList<>();

        Item(float width, boolean erase, Image guide)
        {
            this.width = width;
            this.erase = erase;
            this.guide = guide;
        }
    }

    private Image mask;
    /**
     * Copy of the mask pixels from the last setCurrentMask; undo writes it back before replaying.
     */
    private int[] base;
    /**
     * Transparent work bitmap for smart strokes. It is created on first need, and after each
     * segment only the touched area is cleared again.
     */
    private Bitmap scratch;
    private Image guide;

    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * Number of applied strokes; items at this index and beyond form the redo tail.
     */
    private int position;
    private Item current;
    /**
     * Whether current is already in items. It stays false until the first point, so strokes
     * without points never enter the history.
     */
    private boolean currentAdded;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //===== CONSTRUCTION ================================
    /**
     * maskHandle: registry handle of the Image to draw into, or 0 for none yet (see
     * setCurrentMask).
     */
    public LineRenderer(long maskHandle)
    {
        initPaints();
        if (0 != maskHandle)
        {
            setCurrentMask(Image.fromHandle(maskHandle));
        }
    }

    /**
     * Owns a new transparent w x h mask. layerIdx names the layer the mask belongs to (-1 =
     * background).
     */
    public LineRenderer(float w, float h, int layerIdx)
    {
        initPaints();
        // The casts truncate, so a width of 100.7 gives a 100-pixel mask.
        setCurrentMask(new Image(Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888)));
    }

    private void initPaints()
    {
        paint.setColor(MASK_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Copies the stroke settings, then switches to CLEAR so the stroke removes mask pixels
        // instead of painting them.
        erasePaint.set(paint);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Draws into image from now on; its pixels become the base and the stroke history starts
     * over. An open stroke goes on with its settings from the next point.
     */
    public void setCurrentMask(Image image)
    {
        mask = image;
        Bitmap bitmap = image.getBitmap();
        // base covers the whole bitmap so undo can restore every pixel in one setPixels call.
        base = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(base, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        scratch = null;
        items.clear();
        position = 0;
        if (null != current)
        {
            // The open stroke restarts as a new item without points, since the history was
            // cleared. Its next point commits it to the new history.
            current = new Item(current.width, current.erase, current.guide);
            currentAdded = false;
        }
    }

    /**
     * Smart strokes started after this only add pixels where guide is opaque (alpha >= 128).
     * null: they paint everywhere.
     */
    public void setGuide(Image guide)
    {
        this.guide = guide;
    }

    //===== STROKES ================================
    /**
     * Starts a painting stroke. relWidth is the width relative to the mask height. smart: limited
     * to the guide (setGuide).
     */
    public void addItem(float relWidth, boolean smart)
    {
        startItem(relWidth, false, smart ? guide : null);
    }

    /**
     * Starts a stroke that clears the mask.
     */
    public void addEraseItem(float relWidth)
    {
        startItem(relWidth, true, null);
    }

    private void startItem(float relWidth, boolean erase, Image itemGuide)
    {
        float height = (null != mask) ? mask.height() : 0;
        // Width in mask pixels, at least 1. For example, relWidth 0.02 on a 500-pixel-tall mask
        // gives 10; with no mask it gives 1.
        current = new Item(Math.max(1f, relWidth * height), erase, itemGuide);
        currentAdded = false;
    }

    /**
     * Adds a point (mask pixels) to the open stroke and draws it. false when there is no mask or
     * stroke, or the point is too close to the previous one.
     */
    public boolean addPoint(PointF point)
    {
        if ((null == mask) || (null == current))
        {
            return false;
        }
        PointF last = current.points.isEmpty() ? null : current.points.get(current.points.size() - 1);
        // Minimum spacing is a tenth of the width, but at least 1 pixel. A 10-pixel stroke drops
        // points closer than 1 pixel, and a 40-pixel stroke drops those closer than 4.
        if ((null != last) && (Math.hypot(point.x - last.x, point.y - last.y) < Math.max(1f, current.width / 10f)))
        {
            return false;
        }
        if (!currentAdded)
        {
            // The first point commits the stroke and drops the redo tail
            while (items.size() > position)
            {
                items.remove(items.size() - 1);
            }
            items.add(current);
            position++;
            currentAdded = true;
        }
        PointF copy = new PointF(point.x, point.y);
        current.points.add(copy);
        drawSegment(current, last, copy);
        return true;
    }

    private void drawSegment(Item item, PointF from, PointF to)
    {
        // The first point has no predecessor, so the segment collapses to a single dot.
        PointF start = (null != from) ? from : to;

        if (null == item.guide)
        {
            Paint p = item.erase ? erasePaint : paint;
            p.setStrokeWidth(item.width);
            // Plain and erase strokes draw straight into the mask bitmap, so it has to be mutable.
            drawLine(new android.graphics.Canvas(mask.getBitmap()), p, start, to);
            return;
        }

        // Smart stroke: draw into scratch, then copy in only the covered pixels the guide allows
        Bitmap target = mask.getBitmap();
        int w = target.getWidth();
        int h = target.getHeight();
        if (null == scratch)
        {
            scratch = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Half the width rounded up, plus one pixel, covers the round caps and antialiasing. For
        // width 10, r = 6, and a segment from (20,20) to (30,25) gets the rect 14,14 to 37,32.
        int r = (int) Math.ceil(item.width / 2f) + 1;
        Rect bounds = new Rect((int) Math.min(start.x, to.x) - r, (int) Math.min(start.y, to.y) - r,
                (int) Math.max(start.x, to.x) + r + 1, (int) Math.max(start.y, to.y) + r + 1);
        // intersect clips the rect to the bitmap; when there is no overlap the segment lies off
        // the mask and nothing is drawn.
        if (!bounds.intersect(0, 0, w, h))
        {
            return;
        }
        // The painting paint is always used here, because erase strokes never carry a guide.
        paint.setStrokeWidth(item.width);
        drawLine(new android.graphics.Canvas(scratch), paint, start, to);

        int bw = bounds.width();
        int bh = bounds.height();
        int[] stroke = new int[bw * bh];
        int[] allowed = new int[bw * bh];
        int[] pixels = new int[bw * bh];
        scratch.getPixels(stroke, 0, bw, bounds.left, bounds.top, bw, bh);
        // The guide is read at the same coordinates as the mask, so it must be at least as large
        // as the mask.
        item.guide.getBitmap().getPixels(allowed, 0, bw, bounds.left, bounds.top, bw, bh);
        target.getPixels(pixels, 0, bw, bounds.left, bounds.top, bw, bh);
        for (int i = 0; i < pixels.length; i++)
        {
            int coverage = stroke[i] >>> 24;
            // A pixel is raised only where the stroke covers more than the mask already has and
            // the guide alpha is at least 128. Pixels are never lowered, so overlapping strokes
            // keep the higher alpha.
            if ((coverage > (pixels[i] >>> 24)) && ((allowed[i] >>> 24) >= 128))
            {
                pixels[i] = (coverage << 24) | (MASK_COLOR & 0xFFFFFF);
            }
        }
        target.setPixels(pixels, 0, bw, bounds.left, bounds.top, bw, bh);
        // Resetting the copied area leaves the scratch transparent for the next segment without
        // clearing the whole bitmap.
        scratch.setPixels(new int[bw * bh], 0, bw, bounds.left, bounds.top, bw, bh);
    }

    private static void drawLine(android.graphics.Canvas canvas, Paint p, PointF from, PointF to)
    {
        // Equal ends are drawn as a point, which the round cap turns into a dot of the stroke
        // width.
        if ((from.x == to.x) && (from.y == to.y))
        {
            canvas.drawPoint(to.x, to.y, p);
        }
        else
        {
            canvas.drawLine(from.x, from.y, to.x, to.y, p);
        }
    }

    //===== ACCESS ================================
    /**
     * Screen to mask scale for a layer showing this mask: mask height / on-screen layer height.
     */
    public float getMaskScale(Layer layer)
    {
        // For example, a mask 1000 pixels tall shown 250 pixels tall gives 4, so a 10-pixel screen
        // distance becomes 40 mask pixels.
        return mask.height() / layer.boundingRect().height();
    }

    /**
     * The live mask with the strokes up to the undo position.
     */
    public Image currentMask()
    {
        return mask;
    }

    /**
     * Number of drawn strokes up to the undo position.
     */
    public int getItemCount()
    {
        return position;
    }

    //===== HISTORY ================================
    public boolean canUndo()
    {
        return position > 0;
    }

    public boolean canRedo()
    {
        return position < items.size();
    }

    public void undo()
    {
        if (canUndo())
        {
            position--;
            // Dropping current closes the open stroke, so addPoint returns false until a new
            // stroke starts.
            current = null;
            Bitmap bitmap = mask.getBitmap();
            // The mask is rebuilt from base by replaying every applied stroke in order, so the
            // cost of undo grows with the history.
            bitmap.setPixels(base, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int i = 0; i < position; i++)
            {
                replay(items.get(i));
            }
        }
    }

    public void redo()
    {
        if (canRedo())
        {
            current = null;
            // Only the next stroke is drawn, on top of the mask that already holds the earlier
            // ones.
            replay(items.get(position));
            position++;
        }
    }

    private void replay(Item item)
    {
        for (int i = 0; i < item.points.size(); i++)
        {
            // Passes a null start for the first point and the previous point afterwards, with the
            // stroke's own guide, just as live drawing did.
            drawSegment(item, (i > 0) ? item.points.get(i - 1) : null, item.points.get(i));
        }
    }
}
