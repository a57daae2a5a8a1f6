/*
 * Wraps a CanvasCore held in the Handles registry and forwards each public call through coreHandle
 * to a private helper that looks the core up with CanvasCore.of. Ownership follows the handle:
 * forceRelease or finalize releases it once and sets coreHandle to 0, and a Canvas built from a
 * raw handle takes that handle over. Cloning and resizing register a new core and return a new
 * Canvas, leaving this one untouched. Layer index -1 addresses the background, which the
 * active-index, cutout and cut-canvas methods rely on.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Base.Handles;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.Validator;
import us.quasatro.quasatro.Oculus.ObjectExtractor;

/**
 * Wraps a canvas core (a CanvasCore in the handle registry) through coreHandle. A value of 0 means the handle was already released.
 */
public class Canvas
{
    private long coreHandle;

    //===== CONSTRUCTORS ==========================
    public Canvas()
    {
        coreHandle = init();
    }

    /**
     * Adopts an already-registered handle, so this object's forceRelease and finalize will release
     * it.
     */
    public Canvas(long handle)
    {
        coreHandle = handle;
    }

    //===== INIT ==================================
    private long init()
    {
        return Handles.put(new CanvasCore());
    }
    /**
     * Registers the core found by CanvasCore.of under a second handle without calling copy, unlike
     * clone, which registers core.copy().
     */
    private long duplicate(long handle)
    {
        return Handles.put(CanvasCore.of(handle));
    }
    /**
     * Returns false both for a handle with no core and for a core that reports itself invalid.
     */
    private boolean isValid(long handle)
    {
        CanvasCore core = CanvasCore.of(handle);

        return null != core && core.isValid();
    }

    //===== RELEASE ===============================
    private void release(long handle)
    {
        Handles.release(handle);
    }

    /**
     * The 0 check makes later calls, including the one from finalize, do nothing once the handle
     * has been released.
     */
    public void forceRelease()
    {
        if (0 != coreHandle)
        {
            release(coreHandle);

            coreHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        forceRelease();

        super.finalize();
    }

    //===== CLONING ===============================
    private Canvas clone(long handle)
    {
        return new Canvas(Handles.put(CanvasCore.of(handle).copy()));
    }
    private Canvas resize(long handle, int newMaxSize)
    {
        // Registers the core's resized(newMaxSize) result and wraps it in a new Canvas that owns
        // that handle.
        return new Canvas(Handles.put(CanvasCore.of(handle).resized(newMaxSize)));
    }

    @Override
    public Canvas clone()
    {
        return clone(coreHandle);
    }

    public Canvas resize(Validator.CanvasScale scale)
    {
        if (Validator.CanvasScale.CANVAS_SCALE_SCREEN == scale)
        {
            // Scale the image to max size equal to screen size.
            DisplayMetrics displayMetrics = QuasatroApplication.get().getResources().getDisplayMetrics();

            // The larger screen side is the limit, e.g. a 1080x1920 display gives 1920.
            int maxScreenDimmension = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

            return resize(coreHandle, maxScreenDimmension);
        }
        else if (Validator.CanvasScale.CANVAS_SCALE_CUT == scale)
        {
            // Here the limit comes from an integer resource rather than from the display.
            int maxScreenDimmension = QuasatroApplication.get().getResources().getInteger(
                R.integer.cut_image_limit);

            return resize(coreHandle, maxScreenDimmension);
        }
        else if (Validator.CanvasScale.CANVAS_SCALE_MINI == scale)
        {
            // Scale the image to max size equal to mini screen size.
            int maxScreenDimension = 
                QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);

            return resize(coreHandle, maxScreenDimension);
        }

        // Any other scale, null included, falls through to a full-size copy.
        return clone(getHandle());
    }

    //===== ACCESS ================================
    public long duplicateHandle()
    {
        // Nothing in this object tracks the returned handle, so releasing it is up to the caller.
        return duplicate(coreHandle);
    }
    public long getHandle()
    {
        return coreHandle;
    }

    public boolean isValid()
    {
        return isValid(coreHandle);
    }

    //===== NATIVE HELPERS ========================
    private void setActiveIndex(long handle, int newIndex, boolean displayLayerAlphas)
    {
        CanvasCore.of(handle).setActiveIndex(newIndex, displayLayerAlphas);
    }
    private int activeIndex(long handle)
    {
        return CanvasCore.of(handle).activeIndex();
    }
    private boolean backgroundIsActive(long handle)
    {
        // An active index of -1 means the background layer is active.
        return -1 == CanvasCore.of(handle).activeIndex();
    }
    private Image activeImage(long handle)
    {
        return CanvasCore.of(handle).activeImage();
    }
    private ForegroundLayer activeLayer(long handle)
    {
        return CanvasCore.of(handle).activeLayer();
    }
    private void setLayerImage(long handle, int layerIdx, long imageHandle)
    {
        CanvasCore.of(handle).setLayerImage(layerIdx, Image.fromHandle(imageHandle));
    }
    private ForegroundLayer cloneActiveLayer(long handle, PointF newOffsetInPixels)
    {
        return CanvasCore.of(handle).cloneActiveLayer(newOffsetInPixels);
    }
    private String layerImagePointer(long handle, long layerIdx)
    {
        // The index arrives as long and is narrowed back to int; the public overload passes an
        // int, so no value is lost.
        return CanvasCore.of(handle).layerImagePointer((int) layerIdx);
    }
    private void setBackgroundMaskColor(long handle, Color color)
    {
        CanvasCore.of(handle).setMaskColor(color);
    }
    private Color getBackgroundMaskColor(long handle)
    {
        return CanvasCore.of(handle).maskColor();
    }
    private boolean hasBackgroundMask(long handle)
    {
        return CanvasCore.of(handle).hasMask();
    }
    private int addLayer(long handle, long layerHandle)
    {
        return CanvasCore.of(handle).addLayer((ForegroundLayer) Handles.get(layerHandle));
    }
    private void removeLayer(long handle, int layerIdx)
    {
        CanvasCore.of(handle).removeLayer(layerIdx);
    }
    private void setLayer(long handle, long layerHandle)
    {
        CanvasCore.of(handle).setLayer((Layer) Handles.get(layerHandle));
    }
    private ForegroundLayer layerAtIndex(long handle, int layerIndex)
    {
        return CanvasCore.of(handle).layerAt(layerIndex);
    }
    private int layersCount(long handle)
    {
        return CanvasCore.of(handle).layersCount();
    }
    private Layer layer(long handle)
    {
        return CanvasCore.of(handle).background();
    }

    //===== HELPERS ===============================
    public void setActiveIndex(int newIndex)
    {
        // Defaults displayLayerAlphas to false.
        setActiveIndex(coreHandle, newIndex, false);
    }

    public void setActiveIndex(int newIndex, boolean displayLayerAlphas)
    {
        setActiveIndex(coreHandle, newIndex, displayLayerAlphas);
    }

    public int  activeIndex()
    {
        return activeIndex(coreHandle);
    }

    public boolean backgroundIsActive()
    {
        return backgroundIsActive(coreHandle);
    }

    public Image activeImage()
    {
        return activeImage(coreHandle);
    }

    public Image currentCutout()
    {
        // The || short-circuit keeps activeLayer() from being called while the background is
        // active. In that case, or when the active layer is not a cutout, the layer with the
        // largest area is used: e.g. largestAreaIndex 2 returns layer 2's image, while -1 means
        // none and the method returns null.
        if (backgroundIsActive() || !activeLayer().isCutout())
        {
            int idx = largestAreaIndex(coreHandle);

            if (idx >= 0)
            {
                ForegroundLayer foregroundLayer = layerAtIndex(idx);

                return foregroundLayer.image();
            }
        }
        else
        {
            // The active layer is itself a cutout, so its image is returned directly.
            return activeLayer().image();
        }

        return null;
    }

    public ForegroundLayer activeLayer()
    {
        return activeLayer(coreHandle);
    }

    public void setLayerImage(int layerIdx, Image image)
    {
        setLayerImage(coreHandle, layerIdx, image.getHandle());
    }

    public ForegroundLayer cloneActiveLayer(PointF newOffsetInPixels)
    {
        return cloneActiveLayer(coreHandle, newOffsetInPixels);
    }

    public String layerImagePointer(int layerIdx)
    {
        return layerImagePointer(coreHandle, layerIdx);
    }

    public void setBackgroundMaskColor(Color color)
    {
        setBackgroundMaskColor(coreHandle, color);
    }

    public Color getBackgroundMaskColor()
    {
        return getBackgroundMaskColor(coreHandle);
    }

    public boolean hasBackgroundMask()
    {
        return hasBackgroundMask(coreHandle);
    }

    public int addLayer(ForegroundLayer layer)
    {
        // The helper looks the layer up in Handles by this handle and casts it to ForegroundLayer.
        return addLayer(coreHandle, layer.getHandle());
    }

    public void removeLayer(int layerIdx)
    {
        removeLayer(coreHandle, layerIdx);
    }

    public void setLayer(Layer layer)
    {
        setLayer(coreHandle, layer.getHandle());
    }

    public ForegroundLayer layerAtIndex(int layerIndex)
    {
        return layerAtIndex(coreHandle, layerIndex);
    }

    public int layersCount()
    {
        return layersCount(coreHandle);
    }

    public Layer layer()
    {
        return layer(coreHandle);
    }

    public CombinedState initCutouts(ObjectExtractor objectExtractor)
    {
        return initCutouts(coreHandle, objectExtractor.getHandle());
    }

    public Canvas getCutCanvas(Validator.CanvasScale scale)
    {
        // The cutout flag comes from the background layer when it is active, otherwise from the
        // active foreground layer.
        boolean isCutout = (backgroundIsActive()) ? layer().isCutout() : activeLayer().isCutout();

        Canvas activeCanvas = new Canvas();

        Layer activeLayer = new Layer();
        activeLayer.setIsCutout(isCutout);

        // The new Canvas gets a fresh background Layer carrying only that flag, and then the
        // active image as its background image.
        activeCanvas.setLayer(activeLayer);
        // -1 addresses the background layer
        activeCanvas.setLayerImage(-1, activeImage());

        // resize registers yet another core and returns a new Canvas, so activeCanvas itself is
        // left for finalize to release.
        return activeCanvas.resize(scale);
    }

    //===== COMBINED QUAD STATES
    private CombinedState initCutouts(long handle, long detectedObjectExtractorHandle)
    {
        // Hands the core this Canvas and the ObjectExtractor found in Handles under the
        // extractor's handle, and returns the resulting CombinedState.
        return CanvasCore.of(handle).initCutouts(this, (ObjectExtractor) Handles.get(detectedObjectExtractorHandle));
    }
    private CombinedState combinedQuadState(long handle)
    {
        return CanvasCore.of(handle).combinedQuadState();
    }
    private int largestAreaIndex(long handle)
    {
        return CanvasCore.of(handle).largestAreaIndex();
    }

    public CombinedState combinedQuadState()
    {
        return combinedQuadState(coreHandle);
    }

    //===== TRANFORMATIONS (TO HANDLE SINGLE QUAD TRF. OR COMBINED TRF.)
    private void flip(long handle, int idx, boolean firstFlipOverSelfAlongOx)
    {
        CanvasCore.of(handle).flip(idx, firstFlipOverSelfAlongOx);
    }
    private void move(long handle, int idx, PointF delta)
    {
        CanvasCore.of(handle).move(idx, delta);
    }
    private void zoom(long handle, int idx, float scaleX, float scaleY, PointF pivot)
    {
        // Callers pass (scale, scale, pivot): an incremental scale about the pivot.
        CanvasCore.of(handle).zoom(idx, scaleX, scaleY, pivot);
    }
    /**
     * E.g. an angle of 0.5π radians reaches the core as -90 degrees.
     */
    private void rotate(long handle, int idx, float angleRadians, PointF pivot, float viewWidth, float viewHeight, float textureSize)
    {
        // Callers pass the gesture angle in radians and the pivot; like TextLayer, the layer turns
        // by the negated angle. The last three arguments are unused.
        CanvasCore.of(handle).rotate(idx, (float) Math.toDegrees(-angleRadians), pivot);
    }
    private void transformToRect(long handle, int idx, RectF newFrame, boolean centerForeground)
    {
        CanvasCore.of(handle).transformToRect(idx, newFrame, centerForeground);
    }

    public void flip(int idx, boolean firstFlipOverSelfAlongOx)
    {
        flip(coreHandle, idx, firstFlipOverSelfAlongOx);
    }

    public void move(int idx, PointF delta)
    {
        move(coreHandle, idx, delta);
    }

    public void zoom(int idx, float scaleX, float scaleY, PointF pivot)
    {
        zoom(coreHandle, idx, scaleX, scaleY, pivot);
    }

    public void rotate(int idx, float angleRadians, PointF pivot, float viewWidth, float viewHeight, float textureSize)
    {
        rotate(coreHandle, idx, angleRadians, pivot, viewWidth, viewHeight, textureSize);
    }

    public void transformToRect(int idx, RectF frame, boolean centerForeground)
    {
        // A null frame is ignored and the call does nothing.
        if (null != frame)
        {
            transformToRect(coreHandle, idx, frame, centerForeground);
        }
    }
}
