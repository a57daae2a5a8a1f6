/*
 * Keeps one canvas's layer stack: an optional background Layer, an ordered list of foregrounds,
 * the active index, and a mask colour with a flag that setMaskColor raises. Holders of a long
 * handle reach the core through of. copy and resized return snapshots with their own layer
 * objects. Moves, zooms, rotations, flips and fits each build an android Matrix and pass it to
 * transform. initCutouts adds one cut-out foreground for each object that an ObjectExtractor
 * reports.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import us.quasatro.quasatro.Base.Handles;
import us.quasatro.quasatro.Oculus.ObjectExtractor;

/**
 * The data behind a Canvas handle: the background layer, the foregrounds (0 = bottom), the active
 * index (-1 = background) and the background mask colour. The UI thread changes it while the
 * render thread clones it, so every access is synchronized on the core.
 */
final class CanvasCore
{
    /**
     * Most foreground layers a canvas holds; cloneActiveLayer gives null beyond it.
     */
    static final int MAX_LAYERS = 16;

    Layer background;
    final ArrayList<ForegroundLayer> layers = new ArrayList<>();
    /**
     * Stays -1 or a valid list index: setActiveIndex falls back to -1, and the add, insert and
     * remove methods move it with the list. Removing the only layer while it is active gives size
     * - 1 = -1.
     */
    int activeIndex = -1;
    boolean displayLayerAlphas;
    Color maskColor = new Color(0, 0, 0, 0);
    /**
     * Raised only by setMaskColor and never cleared in this class.
     */
    boolean hasMask;

    //===== ACCESS ================================
    static CanvasCore of(long handle)
    {
        Object o = Handles.get(handle);

        // Returns null for an unknown or released handle, for a weak entry whose object is gone,
        // and for a handle that maps to another type, since Handles holds other objects too.
        return (o instanceof CanvasCore) ? (CanvasCore) o : null;
    }

    static Color copyColor(Color color)
    {
        // The getter and setter both use separate Color objects built from the four components, so
        // the stored one is never shared with callers.
        return new Color(color.getR(), color.getG(), color.getB(), color.getA());
    }

    //===== CLONING ===============================
    /**
     * Deep copy of the layer objects (quads, flags, blend, shadow) sharing the images.
     */
    synchronized CanvasCore copy()
    {
        CanvasCore core = new CanvasCore();

        core.background = (null != background) ? background.copy() : null;

        for (ForegroundLayer layer : layers)
        {
            core.layers.add((ForegroundLayer) layer.copy());
        }

        core.activeIndex = activeIndex;
        core.displayLayerAlphas = displayLayerAlphas;
        core.maskColor = copyColor(maskColor);
        core.hasMask = hasMask;

        return core;
    }

    /**
     * Copy whose images are downscaled so the longest background side is at most maxSize; the
     * quads stay (they are in view pixels) and cut contours follow the scale.
     */
    synchronized CanvasCore resized(int maxSize)
    {
        CanvasCore core = copy();

        if (null == background || null == background.image() || maxSize <= 0)
        {
            return core;
        }

        Image bgImage = background.image();
        float longest = Math.max(bgImage.width(), bgImage.height());

        // Never upscales: a background already within maxSize keeps every image at full size.
        if (longest <= maxSize)
        {
            return core;
        }

        // Example: a 4000x3000 background with maxSize 1000 gives factor 0.25. Its image is scaled
        // by 0.25 and a contour point (800, 600) becomes (200, 150).
        float factor = maxSize / longest;

        // Only the copy's fields are replaced, so this core's layers keep their full-size images.
        core.background.image = bgImage.scaled(factor);

        for (ForegroundLayer layer : core.layers)
        {
            if (null != layer.image)
            {
                layer.image = layer.image.scaled(factor);
            }

            // Foreground images and blend masks use the factor taken from the background, whatever
            // their own size.
            if (null != layer.blendMask())
            {
                layer.setBlendMask(layer.blendMask().scaled(factor));
            }

            ArrayList<PointF> contour = layer.getCutContour();
            if (null != contour)
            {
                ArrayList<PointF> scaled = new ArrayList<>(contour.size());
                for (PointF p : contour)
                {
                    scaled.add(new PointF(p.x * factor, p.y * factor));
                }
                layer.setCutContourShared(scaled);
            }
        }

        return core;
    }

    //===== LAYERS ================================
    synchronized boolean isValid()
    {
        return null != background && null != background.image();
    }

    synchronized void setActiveIndex(int index, boolean alphas)
    {
        // An index outside the list selects the background: with three layers, 3 and -5 both give
        // -1.
        activeIndex = (index >= 0 && index < layers.size()) ? index : -1;
        displayLayerAlphas = alphas;
    }

    synchronized int activeIndex()
    {
        return activeIndex;
    }

    synchronized Image activeImage()
    {
        if (-1 == activeIndex)
        {
            return (null != background) ? background.image() : null;
        }

        // The index is not checked again here; this relies on activeIndex being -1 or in range,
        // which the other methods keep.
        return layers.get(activeIndex).image();
    }

    synchronized ForegroundLayer activeLayer()
    {
        return (activeIndex >= 0 && activeIndex < layers.size()) ? layers.get(activeIndex) : null;
    }

    synchronized ForegroundLayer layerAt(int idx)
    {
        return (idx >= 0 && idx < layers.size()) ? layers.get(idx) : null;
    }

    /**
     * idx >= 0 is a foreground; -1 and -2 the background (made when missing).
     */
    synchronized void setLayerImage(int idx, Image image)
    {
        // Any negative index reaches the background branch, and an index at or past the end
        // changes nothing.
        if (idx >= 0)
        {
            if (idx < layers.size())
            {
                layers.get(idx).setImage(image);
            }
        }
        else
        {
            if (null == background)
            {
                background = new Layer();
            }

            background.setImage(image);
        }
    }

    synchronized ForegroundLayer cloneActiveLayer(PointF offset)
    {
        ForegroundLayer active = activeLayer();

        // Nothing is cloned without an active foreground or once 16 layers exist, so this path
        // never grows the list past MAX_LAYERS.
        if (null == active || layers.size() >= MAX_LAYERS)
        {
            return null;
        }

        ForegroundLayer clone = (ForegroundLayer) active.copy();
        // The copy was not cut from the background where it now lies.
        clone.setCutContourShared(null);

        Matrix m = new Matrix();
        m.setTranslate(offset.x, offset.y);
        // The offset moves only the copy, so the original stays where it was. The clone goes on
        // top and becomes active.
        clone.transform(m);

        layers.add(clone);
        activeIndex = layers.size() - 1;

        return clone;
    }

    synchronized String layerImagePointer(int idx)
    {
        Layer layer = (idx >= 0) ? layerAt(idx) : background;
        Image image = (null != layer) ? layer.image() : null;

        // Shows the image handle in hex, or returns null when the layer or its image is missing.
        return (null != image) ? Long.toHexString(image.getHandle()) : null;
    }

    synchronized void setMaskColor(Color color)
    {
        maskColor = copyColor(color);
        hasMask = true;
    }

    synchronized Color maskColor()
    {
        return copyColor(maskColor);
    }

    synchronized boolean hasMask()
    {
        return hasMask;
    }

    synchronized int addLayer(ForegroundLayer layer)
    {
        layers.add(layer);
        activeIndex = layers.size() - 1;

        return activeIndex;
    }

    synchronized void insertLayer(int idx, ForegroundLayer layer)
    {
        // Out-of-range positions are clamped: with three layers, 10 appends at index 3 and -4
        // inserts at 0.
        int index = Math.max(0, Math.min(idx, layers.size()));
        layers.add(index, layer);
        activeIndex = index;
    }

    /**
     * Keeps the active index on the same layer, or on the new top one when the active layer goes.
     */
    synchronized void removeLayer(int idx)
    {
        if (idx < 0 || idx >= layers.size())
        {
            return;
        }

        layers.remove(idx);

        // Example with layers A, B, C: removing 0 while B (1) is active moves the index to 0,
        // still B. Removing the active 1 makes C, now at index 1, active.
        if (activeIndex == idx)
        {
            activeIndex = layers.size() - 1;
        }
        else if (activeIndex > idx)
        {
            --activeIndex;
        }
    }

    /**
     * A new background: the foregrounds were not cut from it, so their cut contours go.
     */
    synchronized void setLayer(Layer layer)
    {
        background = layer;

        for (ForegroundLayer fg : layers)
        {
            fg.setCutContourShared(null);
        }
    }

    synchronized int layersCount()
    {
        return layers.size();
    }

    synchronized Layer background()
    {
        return background;
    }

    //===== STATES ================================
    synchronized CombinedState combinedQuadState()
    {
        CombinedState state = new CombinedState();

        // States are appended background first, then the foregrounds from bottom to top.
        if (null != background)
        {
            state.append(new QuadState(background));
        }

        for (ForegroundLayer layer : layers)
        {
            state.append(new QuadState(layer));
        }

        return state;
    }

    synchronized int largestAreaIndex()
    {
        // Only cut-out foregrounds with a quad count. Ties keep the lower index because the
        // comparison is strict, and -1 means none qualified.
        int best = -1;
        float bestArea = -1;

        for (int i = 0; i < layers.size(); ++i)
        {
            ForegroundLayer layer = layers.get(i);
            Quad quad = layer.quad();

            if (layer.isCutout() && null != quad)
            {
                float area = Layer.quadArea(quad);

                if (area > bestArea)
                {
                    bestArea = area;
                    best = i;
                }
            }
        }

        return best;
    }

    /**
     * One cut-out foreground per detected object: the background pixels inside its bounds with
     * the object mask as alpha, placed where the object lies on the background.
     */
    synchronized CombinedState initCutouts(Canvas canvas, ObjectExtractor extractor)
    {
        CombinedState state = new CombinedState();

        if (null == extractor || !isValid())
        {
            return state;
        }

        Image bgImage = background.image();
        Matrix toView = background.imageToView();

        for (int i = 0; i < extractor.count(); ++i)
        {
            Image mask = extractor.mask(i);
            Rect bounds = new Rect(extractor.bounds(i));
            ArrayList<PointF> contour = extractor.contour(i);

            // The mask may come from a smaller copy of the background (cut scale).
            float sx = bgImage.width() / mask.width();
            float sy = bgImage.height() / mask.height();

            if (Math.abs(sx - 1.0f) > 1e-3f || Math.abs(sy - 1.0f) > 1e-3f)
            {
                mask = new Image(Bitmap.createScaledBitmap(mask.getBitmap(),
                    (int) bgImage.width(), (int) bgImage.height(), true));
                bounds.set((int) Math.floor(bounds.left * sx), (int) Math.floor(bounds.top * sy),
                    (int) Math.ceil(bounds.right * sx), (int) Math.ceil(bounds.bottom * sy));

                ArrayList<PointF> scaled = new ArrayList<>();
                for (PointF p : contour)
                {
                    scaled.add(new PointF(p.x * sx, p.y * sy));
                }
                contour = scaled;
            }

            // Objects whose bounds have no area after this step are skipped and get no layer.
            bounds.intersect(0, 0, (int) bgImage.width(), (int) bgImage.height());
            if (bounds.isEmpty())
            {
                continue;
            }

            // Corners run top-left, bottom-left, bottom-right, top-right in image pixels.
            // imageToView maps them into view pixels, where quads live, so the cut-out lands over
            // the object.
            float[] corners = {bounds.left, bounds.top, bounds.left, bounds.bottom,
                               bounds.right, bounds.bottom, bounds.right, bounds.top};
            toView.mapPoints(corners);

            // The quad starts as a rect of the crop's size, and setQuadPoints then replaces its
            // corners with the mapped ones.
            Quad quad = new Quad(new RectF(0, 0, bounds.width(), bounds.height()));
            Layer.setQuadPoints(quad, corners);

            ForegroundLayer fg = new ForegroundLayer();
            fg.setImage(bgImage.maskedCrop(mask, bounds));
            fg.setQuad(quad);
            fg.setIsCutout(true);
            fg.setCutContour(contour);

            // addLayer makes each new cut-out active, so the last object's layer ends up active.
            addLayer(fg);
            state.append(new CanvasState(canvas, fg));
        }

        return state;
    }

    //===== TRANSFORMATIONS =======================
    /**
     * -1: the background and every foreground; -2: the background alone; i: foreground i.
     */
    synchronized void transform(int idx, Matrix m)
    {
        // -1 moves everything with one matrix, so foregrounds keep their place over the
        // background. Indices below -2 or past the end move nothing.
        if (-1 == idx)
        {
            if (null != background)
            {
                background.transform(m);
            }

            for (ForegroundLayer layer : layers)
            {
                layer.transform(m);
            }
        }
        else if (-2 == idx)
        {
            if (null != background)
            {
                background.transform(m);
            }
        }
        else if (idx >= 0 && idx < layers.size())
        {
            layers.get(idx).transform(m);
        }
    }

    /**
     * Bounds of what transform(idx, ...) moves: the background for -1 and -2.
     */
    synchronized RectF targetBounds(int idx)
    {
        // Returns null when the layer is missing or has no quad; flip and transformToRect then do
        // nothing.
        Layer layer = (idx < 0) ? background : layerAt(idx);

        return (null != layer && null != layer.quad()) ? layer.boundingRect() : null;
    }

    synchronized void flip(int idx, boolean alongOx)
    {
        RectF bounds = targetBounds(idx);

        if (null != bounds)
        {
            Matrix m = new Matrix();
            // alongOx mirrors y about the bounds' centre (scale 1, -1); otherwise x is mirrored
            // (scale -1, 1). The centre point stays where it is.
            m.setScale(alongOx ? 1 : -1, alongOx ? -1 : 1, bounds.centerX(), bounds.centerY());
            transform(idx, m);
        }
    }

    synchronized void move(int idx, PointF delta)
    {
        Matrix m = new Matrix();
        m.setTranslate(delta.x, delta.y);
        transform(idx, m);
    }

    synchronized void zoom(int idx, float sx, float sy, PointF pivot)
    {
        Matrix m = new Matrix();
        m.setScale(sx, sy, pivot.x, pivot.y);
        transform(idx, m);
    }

    synchronized void rotate(int idx, float degrees, PointF pivot)
    {
        Matrix m = new Matrix();
        m.setRotate(degrees, pivot.x, pivot.y);
        transform(idx, m);
    }

    /**
     * Aspect-fits the target's bounds into frame: centred, or at the frame's top left.
     */
    synchronized void transformToRect(int idx, RectF frame, boolean center)
    {
        RectF bounds = targetBounds(idx);

        // Zero-size or missing bounds would divide by zero in the scale, so nothing moves.
        if (null == bounds || bounds.width() <= 0 || bounds.height() <= 0)
        {
            return;
        }

        // Example: bounds 400x200 and a 1000x1000 frame give scale min(2.5, 5) = 2.5, so the
        // target becomes 1000x500. Centred, it sits mid-frame; otherwise its centre goes to (left
        // + 500, top + 250), which puts its corner on the frame's corner.
        float scale = Math.min(frame.width() / bounds.width(), frame.height() / bounds.height());

        Matrix m = new Matrix();
        // Moving the centre to the origin first makes the scale happen about it; the
        // post-translate then places the result.
        m.setTranslate(-bounds.centerX(), -bounds.centerY());
        m.postScale(scale, scale);

        if (center)
        {
            m.postTranslate(frame.centerX(), frame.centerY());
        }
        else
        {
            m.postTranslate(frame.left + bounds.width() * scale / 2, frame.top + bounds.height() * scale / 2);
        }

        transform(idx, m);
    }
}
