/*
 * Extends the base layer with blend settings, a shadow quad and cut data, all guarded by the
 * instance monitor. copyTo and transform call up to Layer first and then handle the extra fields.
 * Copies get their own quad and shadow quad but share the image, the blend mask and the contour
 * list. Quads are rewritten corner by corner through the Layer helpers, so a Quad obtained from
 * quad() or shadowQuad() keeps tracking later moves. CutState reads the cut data and restores it
 * through the sharing setter, so no copy is made.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A layer over the background: adds blend mode, opacity, a per-pixel blend mask, a drop shadow
 * (silhouette projected into shadowQuad), the text flag and the cut contour (outline, in
 * background-image pixels, of the region the layer was cut from).
 */
public class ForegroundLayer extends Layer
{
    private BlendMode blend = BlendMode.normal;
    private float alpha = 1.0f;
    private Image blendMask;
    private Quad shadowQuad;
    private float shadowAlpha = 0.5f;
    private float shadowBlur = 0.25f;
    private boolean isText;
    private ArrayList<PointF> cutContour;

    //===== CONSTRUCTORS ==========================
    public ForegroundLayer()
    {
    }

    //===== INTERNAL ==============================
    @Override
    Layer copy()
    {
        ForegroundLayer layer = new ForegroundLayer();
        copyTo(layer);

        return layer;
    }

    @Override
    synchronized void copyTo(Layer target)
    {
        super.copyTo(target);

        // The target may be a plain Layer, which receives only the base fields.
        if (target instanceof ForegroundLayer)
        {
            ForegroundLayer fg = (ForegroundLayer) target;
            fg.blend = blend;
            fg.alpha = alpha;
            fg.blendMask = blendMask;
            // The shadow quad is deep-copied, so moving the copy's shadow leaves this layer's
            // shadow where it is.
            fg.shadowQuad = copyQuad(shadowQuad);
            fg.shadowAlpha = shadowAlpha;
            fg.shadowBlur = shadowBlur;
            fg.isText = isText;
            // The contour list is never changed in place, so copies share it.
            fg.cutContour = cutContour;
        }
    }

    /**
     * The shadow moves with the layer.
     */
    @Override
    synchronized void transform(Matrix m)
    {
        super.transform(m);
        // mapQuad skips a null quad, so a layer without a shadow transforms only its main quad.
        mapQuad(shadowQuad, m);
    }

    /**
     * Shares the contour list itself (callers must not change it).
     */
    synchronized void setCutContourShared(ArrayList<PointF> contour)
    {
        cutContour = contour;
    }

    //===== BLEND =================================
    public synchronized BlendMode blend()
    {
        return blend;
    }

    public synchronized void setBlend(BlendMode newBlend)
    {
        // null falls back to normal, so blend() never returns null.
        blend = (null != newBlend) ? newBlend : BlendMode.normal;
    }

    public synchronized float alpha()
    {
        return alpha;
    }

    public synchronized void setAlpha(float newAlpha)
    {
        alpha = newAlpha;
    }

    /**
     * Per-pixel opacity (alpha channel), image-sized; null means none.
     */
    public synchronized Image blendMask()
    {
        return blendMask;
    }

    public synchronized void setBlendMask(Image mask)
    {
        blendMask = mask;
    }

    //===== SHADOW ================================
    public synchronized boolean hasShadow()
    {
        return null != shadowQuad;
    }

    /**
     * Turns the shadow on, projected at first into the layer's own quad.
     */
    public synchronized void initShadow()
    {
        // While the layer has no quad, copyQuad gives null and the shadow stays off.
        shadowQuad = copyQuad(quad);
    }

    public synchronized float shadowAlpha()
    {
        return shadowAlpha;
    }

    public synchronized void setShadowAlpha(float newAlpha)
    {
        shadowAlpha = newAlpha;
    }

    public synchronized float shadowBlur()
    {
        return shadowBlur;
    }

    public synchronized void setShadowBlur(float newBlur)
    {
        shadowBlur = newBlur;
    }

    /**
     * The live shadow quad, or null when there is no shadow.
     */
    public synchronized Quad shadowQuad()
    {
        return shadowQuad;
    }

    /**
     * Takes the corners by value; null removes the shadow.
     */
    public synchronized void setShadowQuad(Quad newQuad)
    {
        shadowQuad = assignQuad(shadowQuad, newQuad);
    }

    /**
     * Adds delta to the listed shadow corners (0 LL, 1 TL, 2 TR, 3 LR).
     */
    public synchronized void moveShadow(int[] corners, PointF delta)
    {
        if (null == shadowQuad || null == corners)
        {
            return;
        }

        // Corners are edited in a flat array and written back in one step, and indices outside
        // 0..3 are skipped. For example, corners {1, 2} with delta (5, 0) shift tl and tr right by
        // 5, so the top edge slides and the bottom edge stays.
        float[] points = quadPoints(shadowQuad);

        for (int corner : corners)
        {
            if (corner >= 0 && corner < 4)
            {
                points[2 * corner] += delta.x;
                points[2 * corner + 1] += delta.y;
            }
        }

        setQuadPoints(shadowQuad, points);
    }

    //===== GEOMETRY ==============================
    /**
     * The quad becomes the image rect mapped through matrix (position, scale and rotation of a
     * text layer on screen).
     */
    public synchronized void setMatrix(Matrix matrix)
    {
        if (null == image)
        {
            return;
        }

        float w = image.width();
        float h = image.height();
        // Image corners listed in ll, tl, tr, lr order, matching the corner convention of Layer.
        float[] points = {0, 0, 0, h, w, h, w, 0};
        matrix.mapPoints(points);

        if (null == quad)
        {
            // A first quad is created only to have a target. Its corners are replaced right after,
            // while its initial rect stays the unmapped image rect.
            quad = new Quad(new RectF(0, 0, w, h));
        }

        setQuadPoints(quad, points);
    }

    /**
     * Takes the quad and shadow quad of src by value (src may belong to another canvas).
     */
    public void applyQuad(ForegroundLayer src)
    {
        Quad srcQuad;
        Quad srcShadow;

        // Copies are taken under src's lock and written under this lock in a separate block, so
        // the two monitors are never held together. Two layers applying each other at once
        // therefore cannot block each other.
        synchronized (src)
        {
            srcQuad = copyQuad(src.quad);
            srcShadow = copyQuad(src.shadowQuad);
        }

        synchronized (this)
        {
            // A source without a quad leaves this layer's quad as it is, while a source without a
            // shadow removes this layer's shadow.
            if (null != srcQuad)
            {
                quad = assignQuad(quad, srcQuad);
            }

            shadowQuad = assignQuad(shadowQuad, srcShadow);
        }
    }

    //===== FLAGS =================================
    public synchronized boolean isText()
    {
        return isText;
    }

    public synchronized void setIsText(boolean text)
    {
        isText = text;
    }

    //===== CUT CONTOUR ===========================
    public synchronized boolean hasCutContour()
    {
        return null != cutContour;
    }

    /**
     * The stored contour in background-image pixels, or null. Do not change the list.
     */
    public synchronized ArrayList<PointF> getCutContour()
    {
        return cutContour;
    }

    /**
     * Stores a copy; null or empty clears the contour.
     */
    public synchronized void setCutContour(ArrayList<PointF> contourInBackgroundImagePixels)
    {
        // An empty list counts as no contour, so hasCutContour reports false for it.
        if (null == contourInBackgroundImagePixels || contourInBackgroundImagePixels.isEmpty())
        {
            cutContour = null;

            return;
        }

        ArrayList<PointF> copy = new ArrayList<>(contourInBackgroundImagePixels.size());
        for (PointF p : contourInBackgroundImagePixels)
        {
            // Each PointF is copied because the type is mutable, so later edits to the caller's
            // points do not reach the stored contour.
            copy.add(new PointF(p.x, p.y));
        }

        cutContour = copy;
    }
}
