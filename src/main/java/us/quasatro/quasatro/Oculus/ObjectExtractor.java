/*
 * Everything happens in the constructor. A breadth-first flood fill writes a label into one shared
 * array for each pixel of a region. The regions are then filtered and sorted, and addObject and
 * traceContour both read that same label array to build each object's mask, bounds and contour.
 * The getters only read four parallel lists that share one index per object.
 */
package us.quasatro.quasatro.Oculus;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import us.quasatro.quasatro.Base.Handles;
import us.quasatro.quasatro.Canvas.Image;

/**
 * Splits a cut mask into objects: the 4-connected regions of pixels with alpha above 127, largest
 * first, specks under minArea dropped. Each object gets a mask of the full mask size (alpha =
 * object, with the soft edge pixels that touch it), its bounds, its area and its outer contour
 * (pixel centres, traced clockwise). Canvas.initCutouts turns them into cut-out layers.
 */
public class ObjectExtractor
{
    /**
     * A pixel must have alpha strictly above this (128..255) to seed or join a region. Pixels with
     * alpha 1..127 are never labelled.
     */
    private static final int THRESHOLD = 127;

    /**
     * Neighbours in clockwise order on screen (y down), starting west.
     */
    private static final int[] DX = {-1, -1, 0, 1, 1, 1, 0, -1};
    /**
     * traceContour steps through these indexes modulo 8. Neighbouring indexes must therefore stay
     * neighbouring positions around the pixel.
     */
    private static final int[] DY = {0, -1, -1, -1, 0, 1, 1, 1};

    /**
     * addObject fills all four lists in the same call, so index i names the same object in each.
     */
    private final ArrayList<Image> masks = new ArrayList<>();
    private final ArrayList<Rect> bounds = new ArrayList<>();
    private final ArrayList<Integer> areas = new ArrayList<>();
    private final ArrayList<ArrayList<PointF>> contours = new ArrayList<>();
    private long handle;

    //===== CONSTRUCTORS ==========================
    public ObjectExtractor(Image alphaMask, int minArea)
    {
        Bitmap bitmap = alphaMask.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Label the regions (labels start at 1).
        int[] labels = new int[w * h];
        ArrayList<int[]> regions = new ArrayList<>(); // {label, area, first pixel}
        // Each pixel is labelled when it is enqueued and is never enqueued again, so w * h slots
        // always suffice. head and tail restart at 0 for each region.
        int[] queue = new int[w * h];
        int label = 0;

        for (int start = 0; start < pixels.length; ++start)
        {
            // Skips pixels already taken by an earlier region and pixels too transparent to seed
            // one. Alpha is the top byte, read unsigned with >>>.
            if (0 != labels[start] || (pixels[start] >>> 24) <= THRESHOLD)
            {
                continue;
            }

            ++label;
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            labels[start] = label;

            while (head < tail)
            {
                int p = queue[head++];
                // The bounds checks below use x and y so the fill never wraps from one row's end
                // to the next row.
                int x = p % w;
                int y = p / w;

                if (x > 0)
                {
                    tail = visit(pixels, labels, queue, tail, p - 1, label);
                }
                if (x < w - 1)
                {
                    tail = visit(pixels, labels, queue, tail, p + 1, label);
                }
                if (y > 0)
                {
                    tail = visit(pixels, labels, queue, tail, p - w, label);
                }
                if (y < h - 1)
                {
                    tail = visit(pixels, labels, queue, tail, p + w, label);
                }
            }

            // tail counts every pixel ever enqueued, which is the region's area. start is its
            // first pixel in raster order and later becomes the contour's start.
            regions.add(new int[] {label, tail, start});
        }

        ArrayList<int[]> kept = new ArrayList<>();
        for (int[] region : regions)
        {
            // A minArea of 1 or less keeps every region, since each region has at least one pixel.
            if (region[1] >= minArea)
            {
                kept.add(region);
            }
        }

        // Collections.sort is stable, so regions of equal area keep the raster order of their
        // first pixels.
        Collections.sort(kept, new Comparator<int[]>()
        {
            @Override
            public int compare(int[] a, int[] b)
            {
                return Integer.compare(b[1], a[1]);
            }
        });

        for (int[] region : kept)
        {
            addObject(pixels, labels, w, h, region);
        }
    }

    //===== HELPERS ===============================
    private static int visit(int[] pixels, int[] labels, int[] queue, int tail, int p, int label)
    {
        if (0 == labels[p] && (pixels[p] >>> 24) > THRESHOLD)
        {
            labels[p] = label;
            queue[tail++] = p;
        }

        return tail;
    }

    private void addObject(int[] pixels, int[] labels, int w, int h, int[] region)
    {
        int label = region[0];
        int[] out = new int[w * h];
        // The bounds start inverted so that the first inside pixel sets all four of them.
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;

        for (int p = 0; p < labels.length; ++p)
        {
            int x = p % w;
            int y = p / w;
            boolean inside = labels[p] == label;

            // Soft edge pixels (alpha 1..127) next to the region belong to it too.
            if (!inside && 0 == labels[p] && (pixels[p] >>> 24) > 0)
            {
                // A soft pixel that touches two regions goes into both masks. It widens bounds but
                // never counts toward area.
                inside = (x > 0 && labels[p - 1] == label) || (x < w - 1 && labels[p + 1] == label) ||
                         (y > 0 && labels[p - w] == label) || (y < h - 1 && labels[p + w] == label);
            }

            if (inside)
            {
                // Keeps the source alpha and makes the colour white, so an object pixel with alpha
                // 0x40 becomes 0x40FFFFFF. Every other pixel stays fully transparent.
                out[p] = (pixels[p] & 0xFF000000) | 0x00FFFFFF;
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
            }
        }

        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(out, 0, w, 0, 0, w, h);

        masks.add(new Image(mask));
        // Rect's right and bottom are exclusive, so a lone pixel at (3, 5) gives Rect(3, 5, 4, 6).
        bounds.add(new Rect(left, top, right + 1, bottom + 1));
        areas.add(region[1]);
        contours.add(traceContour(labels, w, h, label, region[2]));
    }

    private static boolean inRegion(int[] labels, int w, int h, int x, int y, int label)
    {
        return x >= 0 && y >= 0 && x < w && y < h && labels[y * w + x] == label;
    }

    /**
     * Moore-neighbour tracing of the outer boundary from the region's first pixel in raster order
     * (its west neighbour is outside), stopped when the start is entered again the same way.
     */
    private static ArrayList<PointF> traceContour(int[] labels, int w, int h, int label, int start)
    {
        ArrayList<PointF> contour = new ArrayList<>();
        int sx = start % w;
        int sy = start / w;
        contour.add(new PointF(sx + 0.5f, sy + 0.5f));

        int x = sx;
        int y = sy;
        int backtrack = 0; // direction of the outside pixel we came from (west at the start)
        int firstDirection = -1;
        int limit = 4 * labels.length + 8;

        for (int step = 0; step < limit; ++step)
        {
            int found = -1;

            for (int i = 1; i <= 8; ++i)
            {
                // The search runs clockwise from one step past the backtrack. At the start pixel
                // nothing above it is in the region, so with an east neighbour the first step is
                // east (d = 4).
                int d = (backtrack + i) % 8;

                if (inRegion(labels, w, h, x + DX[d], y + DY[d], label))
                {
                    found = d;
                    break;
                }
            }

            if (-1 == found)
            {
                // A single pixel.
                break;
            }

            // The walk ends at the start only when it would leave in the same direction as the
            // first step. A region that passes through its start pixel twice is therefore traced
            // whole.
            if (x == sx && y == sy)
            {
                if (-1 == firstDirection)
                {
                    firstDirection = found;
                }
                else if (found == firstDirection)
                {
                    break;
                }
            }

            // The pixel checked just before the found one is outside: it becomes the backtrack,
            // seen from the new position.
            int previous = (found + 7) % 8;
            int bx = x + DX[previous];
            int by = y + DY[previous];

            x += DX[found];
            y += DY[found];

            // Example: moving east (found 4) after checking north-east (3) leaves the outside
            // pixel at offset (0, -1) from the new pixel, which is north, so backtrack becomes 2.
            backtrack = directionTo(bx - x, by - y);

            if (x == sx && y == sy)
            {
                // The start is already the first point, so it is not added again when the walk
                // revisits it.
                continue;
            }

            contour.add(new PointF(x + 0.5f, y + 0.5f));
        }

        return contour;
    }

    private static int directionTo(int dx, int dy)
    {
        for (int d = 0; d < 8; ++d)
        {
            if (DX[d] == dx && DY[d] == dy)
            {
                return d;
            }
        }

        return 0;
    }

    //===== API ===================================
    public int count()
    {
        return masks.size();
    }

    /**
     * Mask of object i with the size of the source mask; alpha is the object.
     */
    public Image mask(int i)
    {
        // Returns the stored Image rather than a copy.
        return masks.get(i);
    }

    public Rect bounds(int i)
    {
        return new Rect(bounds.get(i));
    }

    public ArrayList<PointF> contour(int i)
    {
        // The list is new, but it holds the same PointF objects as the stored contour.
        return new ArrayList<>(contours.get(i));
    }

    public int area(int i)
    {
        return areas.get(i);
    }

    /**
     * Registry handle for this extractor, registered once on first use.
     */
    public synchronized long getHandle()
    {
        // Being synchronized means two threads on the first call cannot both register.
        if (0 == handle)
        {
            handle = Handles.putWeak(this);
        }

        return handle;
    }
}
