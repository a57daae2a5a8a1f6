/*
 * Holds a layer's image and the quad that places it on screen, plus static helpers that every
 * layer type uses to copy, read, write, map and measure quads. Corner writes all go through
 * setQuadPoints, so a Quad held by a caller stays live while the results of copyQuad are isolated.
 * imageToView turns the image rect and the quad into a perspective Matrix, and cutContour uses it
 * to place a foreground's saved outline over this layer. Instance state is guarded by the object's
 * monitor.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import us.quasatro.quasatro.Base.Handles;

/**
 * The background ("whole-canvas") layer and the base of ForegroundLayer: an Image drawn through a
 * Quad in canvas-view pixels. Quad corner ll shows image pixel (0,0), tl (0,h), tr (w,h) and
 * lr (w,0). Transforms change the quad in place with new corner points, so Quads handed out keep
 * following the layer while copies made earlier stay untouched.
 */
public class Layer
{
    protected Image image;
    protected Quad quad;
    protected boolean isCutout;
    private long handle;

    //===== CONSTRUCTORS ==========================
    public Layer()
    {
    }

    //===== QUAD HELPERS ==========================
    /**
     * Deep copy: new corner points and initial rect. null gives null.
     */
    static Quad copyQuad(Quad source)
    {
        if (null == source)
        {
            return null;
        }

        // A missing initial rect becomes an empty RectF, so copies never carry null there.
        RectF initial = (null != source.getInitialRect()) ? new RectF(source.getInitialRect()) : new RectF();

        return new Quad(initial, new PointF[] {
            new PointF(source.ll().x, source.ll().y),
            new PointF(source.tl().x, source.tl().y),
            new PointF(source.tr().x, source.tr().y),
            new PointF(source.lr().x, source.lr().y)});
    }

    /**
     * Corners as {ll, tl, tr, lr} x/y pairs.
     */
    static float[] quadPoints(Quad q)
    {
        return new float[] {q.ll().x, q.ll().y, q.tl().x, q.tl().y, q.tr().x, q.tr().y, q.lr().x, q.lr().y};
    }

    /**
     * Expects at least eight values in the quadPoints layout: x, y pairs for ll, tl, tr and lr.
     */
    static void setQuadPoints(Quad q, float[] points)
    {
        q.setLL(new PointF(points[0], points[1]));
        q.setTL(new PointF(points[2], points[3]));
        q.setTR(new PointF(points[4], points[5]));
        q.setLR(new PointF(points[6], points[7]));
    }

    static Quad mapQuad(Quad q, Matrix m)
    {
        if (null != q)
        {
            float[] points = quadPoints(q);
            // The whole flat array is mapped in one call, written back into the same Quad and
            // returned for chaining.
            m.mapPoints(points);
            setQuadPoints(q, points);
        }

        return q;
    }

    /**
     * Replaces the corners of target with those of source (new points); a null target gives a
     * copy of source.
     */
    static Quad assignQuad(Quad target, Quad source)
    {
        // A null source clears the field it is assigned to, which is how setShadowQuad(null)
        // removes a shadow.
        if (null == source)
        {
            return null;
        }

        if (null == target)
        {
            return copyQuad(source);
        }

        setQuadPoints(target, quadPoints(source));
        // The initial rect is copied as well, so the target does not share a RectF with the
        // source.
        target.setInitialRect((null != source.getInitialRect()) ? new RectF(source.getInitialRect()) : new RectF());

        return target;
    }

    /**
     * Shoelace formula over the corners in ll, tl, tr, lr order, with the absolute value making it
     * independent of winding. For example, (0,0), (0,2), (3,2), (3,0) give a sum of -12 and an
     * area of 6.
     */
    static float quadArea(Quad q)
    {
        float[] p = quadPoints(q);
        float twiceArea = 0;

        for (int i = 0; i < 4; ++i)
        {
            int j = (i + 1) % 4;
            twiceArea += p[2 * i] * p[2 * j + 1] - p[2 * j] * p[2 * i + 1];
        }

        return Math.abs(twiceArea) / 2.0f;
    }

    static RectF quadBounds(Quad q)
    {
        float[] p = quadPoints(q);
        // Starts as a zero-size rect at the first corner and grows by union with the other three,
        // giving the axis-aligned box around the quad.
        RectF bounds = new RectF(p[0], p[1], p[0], p[1]);

        for (int i = 1; i < 4; ++i)
        {
            bounds.union(p[2 * i], p[2 * i + 1]);
        }

        return bounds;
    }

    //===== INTERNAL ==============================
    /**
     * Copy with its own quad and the same (shared, immutable) image.
     */
    Layer copy()
    {
        Layer layer = new Layer();
        copyTo(layer);

        return layer;
    }

    synchronized void copyTo(Layer target)
    {
        // The image reference is shared rather than copied.
        target.image = image;
        target.quad = copyQuad(quad);
        target.isCutout = isCutout;
    }

    synchronized void transform(Matrix m)
    {
        // Only the quad changes; the image pixels are left as they are.
        mapQuad(quad, m);
    }

    /**
     * Perspective from image pixels to view pixels, or null without an image and a quad.
     */
    synchronized Matrix imageToView()
    {
        if (null == image || null == quad)
        {
            return null;
        }

        float w = image.width();
        float h = image.height();

        Matrix m = new Matrix();
        // Image corners (0,0), (0,h), (w,h) and (w,0) are sent to ll, tl, tr and lr, matching the
        // corner convention above.
        m.setPolyToPoly(new float[] {0, 0, 0, h, w, h, w, 0}, 0, quadPoints(quad), 0, 4);

        return m;
    }

    //===== API ===================================
    /**
     * Registry handle for this layer, registered once on first use. The registry does not keep
     * the layer alive.
     */
    public synchronized long getHandle()
    {
        if (0 == handle)
        {
            handle = Handles.putWeak(this);
        }

        return handle;
    }

    public synchronized Image image()
    {
        return image;
    }

    /**
     * The first image on a layer without a quad also gives the quad: the image rect at the origin.
     */
    public synchronized void setImage(Image newImage)
    {
        image = newImage;

        if (null == quad && null != newImage)
        {
            // The quad starts at the image's own size in view pixels, so a new layer shows 1:1 at
            // the origin until it is transformed.
            quad = new Quad(new RectF(0, 0, newImage.width(), newImage.height()));
        }
    }

    /**
     * The live quad of this layer.
     */
    public synchronized Quad quad()
    {
        return quad;
    }

    /**
     * Takes the corners of newQuad by value.
     */
    public synchronized void setQuad(Quad newQuad)
    {
        quad = assignQuad(quad, newQuad);
    }

    /**
     * Bounds of the quad in view pixels (a new RectF each call; empty without a quad).
     */
    public synchronized RectF boundingRect()
    {
        return (null != quad) ? quadBounds(quad) : new RectF();
    }

    public synchronized boolean isCutout()
    {
        return isCutout;
    }

    public synchronized void setIsCutout(boolean cutout)
    {
        isCutout = cutout;
    }

    /**
     * The outline of the region fg was cut from, mapped from this (background) layer's image
     * pixels into view pixels through this layer's quad. Empty when there is none.
     */
    public ArrayList<PointF> cutContour(ForegroundLayer fg)
    {
        // fg's contour is read under fg's lock and the matrix under this layer's lock, one after
        // the other, never both at once.
        ArrayList<PointF> contour = fg.getCutContour();
        ArrayList<PointF> result = new ArrayList<>();
        Matrix m = imageToView();

        if (null == contour || null == m)
        {
            return result;
        }

        // The outline is flattened into x, y pairs so one mapPoints call transforms it all.
        float[] points = new float[contour.size() * 2];
        for (int i = 0; i < contour.size(); ++i)
        {
            points[2 * i] = contour.get(i).x;
            points[2 * i + 1] = contour.get(i).y;
        }

        m.mapPoints(points);

        for (int i = 0; i < contour.size(); ++i)
        {
            result.add(new PointF(points[2 * i], points[2 * i + 1]));
        }

        return result;
    }
}
