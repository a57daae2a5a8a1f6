/*
 * Wraps a Bitmap and builds new images for layers. The factories create, copy or crop bitmaps,
 * scaled and maskedCrop derive resized or alpha-masked copies, and findPointInImage turns screen
 * touches into image pixels through a quad-to-quad perspective. Every image produced here is
 * ARGB_8888, which maskedCrop and the stroke code rely on when they read alpha from the top byte.
 * Images are also found by registry handle, and fromHandle gives null when the handle names
 * nothing or another type.
 */
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import us.quasatro.quasatro.Base.Handles;

/**
 * Pixel buffer: wraps an ARGB_8888 Bitmap. Images are treated as immutable once set on a layer;
 * filters return new Images.
 */
public class Image
{
    private final Bitmap bitmap;
    private long handle;

    //===== CONSTRUCTORS ==========================
    /**
     * Wraps b as is, without a copy. b must be ARGB_8888.
     */
    public Image(Bitmap b)
    {
        bitmap = b;
    }

    //===== FACTORIES =============================
    /**
     * Mutable ARGB_8888 copy of b, so the caller's bitmap may be reused or recycled.
     */
    public static Image createFromBitmap(Bitmap b)
    {
        return new Image(b.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * New w×h image filled with fill. Every format is stored as ARGB_8888; RGB8 ignores the alpha
     * of fill.
     */
    public static Image create(int w, int h, int pixelFormat, Color fill)
    {
        // Sizes below 1 become 1, since a bitmap needs at least one pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);

        // With no fill colour the image starts fully transparent.
        int argb = (null != fill) ? fill.toArgb() : 0;

        if (EaglePixelFormat.RGB8.getValue() == pixelFormat)
        {
            // Setting the top byte makes RGB8 images always fully opaque.
            argb |= 0xFF000000;
        }

        b.eraseColor(argb);

        return new Image(b);
    }

    /**
     * Image for a text layer: a copy of the full text bitmap (with its shadow when one is drawn).
     */
    public static Image createTextImage(Bitmap full, Bitmap noShadow, float r, float g, float b, boolean shadow)
    {
        return createFromBitmap(full);
    }

    /**
     * lt and rb are normalised to -1..1 around the image centre (x -1 left, 1 right; y -1 top,
     * 1 bottom) and clamped to the image. sizePx is the expected output size in source pixels,
     * used when the corners give an empty area.
     */
    public static Image crop(Image src, PointF sizePx, PointF lt, PointF rb)
    {
        int w = src.bitmap.getWidth();
        int h = src.bitmap.getHeight();

        // Maps -1..1 onto 0..w. For example, w = 200 with lt.x = -0.5 and rb.x = 0.5 gives x0 = 50
        // and x1 = 150. Taking min and max accepts the corners in either order.
        float x0 = (clampUnit(Math.min(lt.x, rb.x)) + 1.0f) * 0.5f * w;
        float x1 = (clampUnit(Math.max(lt.x, rb.x)) + 1.0f) * 0.5f * w;
        float y0 = (clampUnit(Math.min(lt.y, rb.y)) + 1.0f) * 0.5f * h;
        float y1 = (clampUnit(Math.max(lt.y, rb.y)) + 1.0f) * 0.5f * h;

        // Keeps the origin on a real pixel even when both corners sit on the far edge.
        int left = Math.max(0, Math.min(w - 1, Math.round(x0)));
        int top = Math.max(0, Math.min(h - 1, Math.round(y0)));
        int cropW = Math.round(x1 - x0);
        int cropH = Math.round(y1 - y0);

        // A collapsed selection falls back to the requested output size instead of an empty crop.
        if (cropW < 1)
        {
            cropW = Math.round(sizePx.x);
        }
        if (cropH < 1)
        {
            cropH = Math.round(sizePx.y);
        }

        // Clamped to the pixels remaining right of left and below top, so createBitmap never reads
        // past the source. For example, w = 200, left = 150 and cropW = 80 give cropW = 50.
        cropW = Math.max(1, Math.min(w - left, cropW));
        cropH = Math.max(1, Math.min(h - top, cropH));

        return new Image(Bitmap.createBitmap(src.bitmap, left, top, cropW, cropH));
    }

    /**
     * Deep pixel copy; null gives null.
     */
    public static Image cloneImage(Image image)
    {
        if (null == image)
        {
            return null;
        }

        return new Image(image.bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Maps screenPt through the perspective that takes screenQuad onto imageQuad (corner for
     * corner: ll, tl, tr, lr). With imageQuad = new Quad(new RectF(0,0,w,h)) the result is in
     * image pixels. Points outside the quad map outside the image; the brush size is left to the
     * stroke renderer, which accepts points within reach of the image.
     */
    public static PointF findPointInImage(Quad screenQuad, Quad imageQuad, PointF screenPt, int brushPx)
    {
        float[] src = {screenQuad.ll().x, screenQuad.ll().y, screenQuad.tl().x, screenQuad.tl().y,
                       screenQuad.tr().x, screenQuad.tr().y, screenQuad.lr().x, screenQuad.lr().y};
        float[] dst = {imageQuad.ll().x, imageQuad.ll().y, imageQuad.tl().x, imageQuad.tl().y,
                       imageQuad.tr().x, imageQuad.tr().y, imageQuad.lr().x, imageQuad.lr().y};

        Matrix matrix = new Matrix();
        float[] point = {screenPt.x, screenPt.y};

        // When setPolyToPoly cannot build a mapping from the corners, the point is returned in
        // screen coordinates unchanged.
        if (matrix.setPolyToPoly(src, 0, dst, 0, 4))
        {
            matrix.mapPoints(point);
        }

        return new PointF(point[0], point[1]);
    }

    public static Image fromHandle(long h)
    {
        Object o = Handles.get(h);

        return (o instanceof Image) ? (Image) o : null;
    }

    //===== HELPERS ===============================
    private static float clampUnit(float value)
    {
        return Math.max(-1.0f, Math.min(1.0f, value));
    }

    /**
     * Copy scaled by factor (at least 1×1 pixel).
     */
    Image scaled(float factor)
    {
        // For example, a width of 101 scaled by 0.5 is 50.5, which rounds to 51.
        int w = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int h = Math.max(1, Math.round(bitmap.getHeight() * factor));

        return new Image(Bitmap.createScaledBitmap(bitmap, w, h, true));
    }

    /**
     * Pixels of this image inside bounds, with alpha multiplied by the alpha of mask (same size as
     * this image).
     */
    Image maskedCrop(Image mask, Rect bounds)
    {
        Rect r = new Rect(bounds);
        // When bounds miss the image, a 1×1 area at the origin is used instead, so the result
        // always has a pixel.
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty())
        {
            r = new Rect(0, 0, 1, 1);
        }

        int w = r.width();
        int h = r.height();
        int[] pixels = new int[w * h];
        int[] alphas = new int[w * h];

        bitmap.getPixels(pixels, 0, w, r.left, r.top, w, h);
        // The mask is read at the same coordinates, so it must cover every pixel of the clipped
        // bounds.
        mask.bitmap.getPixels(alphas, 0, w, r.left, r.top, w, h);

        for (int i = 0; i < pixels.length; ++i)
        {
            // Multiplies the two 0..255 alphas and divides by 255 with rounding. For example, 255
            // and 128 give (32640 + 127) / 255 = 128, and 200 and 100 give 20127 / 255 = 78 in
            // integer division.
            int alpha = ((pixels[i] >>> 24) * (alphas[i] >>> 24) + 127) / 255;
            pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
        }

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);

        return new Image(result);
    }

    //===== API ===================================
    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * Registry handle for this image, registered once on first use. The registry does not keep
     * the image alive.
     */
    public synchronized long getHandle()
    {
        // The check and registration run under the lock, so two threads cannot register the same
        // image twice.
        if (0 == handle)
        {
            handle = Handles.putWeak(this);
        }

        return handle;
    }

    public float width()
    {
        return bitmap.getWidth();
    }

    public float height()
    {
        return bitmap.getHeight();
    }
}
