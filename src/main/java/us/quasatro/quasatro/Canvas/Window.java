// Stand-in for the render target: a TextureView surface that the stand-in Renderer draws Bitmaps on.
package us.quasatro.quasatro.Canvas;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Render target over a TextureView's SurfaceTexture. The Renderer composes a frame into the
 * window's back buffer and posts it to the Surface. All members are synchronized on the window:
 * update runs on the UI thread while a render thread may be drawing.
 */
public class Window
{
    /**
     * Told about the frame the canvas is fitted into after every bind or resize, on the thread
     * that called update.
     */
    public interface WindowListener
    {
        void onWindowUpdated(RectF frame);
    }

    /**
     * May be null; update then only rebinds and measures.
     */
    private final WindowListener listener;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Size from the last measure. It is 0 x 0 while unbound or after a failed lock, which makes
     * isValid false.
     */
    private int width;
    private int height;
    private Bitmap backBuffer;

    //===== CONSTRUCTORS ==========================
    public Window(WindowListener listener)
    {
        this.listener = listener;
    }

    //===== API ===================================
    /**
     * Binds the window to st (null unbinds it) and learns the surface size by locking it once.
     * The listener is called outside the lock, so it may queue rendering right away.
     */
    public void update(SurfaceTexture st)
    {
        RectF frame;

        synchronized (this)
        {
            // The same SurfaceTexture keeps its Surface; only a different one, or null, first
            // releases the old Surface and the back buffer.
            if (st != surfaceTexture)
            {
                releaseSurface();
                surfaceTexture = st;
                if (null != st)
                {
                    surface = new Surface(st);
                }
            }
            // Measured on every call, so calling update again with the same texture picks up a new
            // size.
            measure();
            // Taken inside the lock so the frame matches the size just measured; the listener gets
            // nothing while the surface is invalid.
            frame = canvasFrame();
        }

        if (null != listener && null != frame)
        {
            listener.onWindowUpdated(frame);
        }
    }

    public synchronized boolean isValid()
    {
        // The size must be positive too, so a surface whose measuring lock failed counts as
        // invalid.
        return null != surface && surface.isValid() && width > 0 && height > 0;
    }

    /**
     * The whole surface in view pixels, or null while no valid surface is bound (the Canvas
     * wrapper skips a null frame).
     */
    public synchronized RectF canvasFrame()
    {
        if (!isValid())
        {
            return null;
        }

        return new RectF(0, 0, width, height);
    }

    //===== RENDERER ==============================
    synchronized int width()
    {
        return width;
    }

    synchronized int height()
    {
        return height;
    }

    /**
     * A transparent bitmap of the surface size, reused between frames. Callers hold the window's
     * lock while they draw into it and post it.
     */
    synchronized Bitmap backBuffer()
    {
        // Bitmap.createBitmap rejects a zero size, so this needs a valid window. A size change
        // reallocates; otherwise the same bitmap is reused.
        if (null == backBuffer || backBuffer.getWidth() != width || backBuffer.getHeight() != height)
        {
            backBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Cleared on every call, so a frame never shows what the previous one drew.
        backBuffer.eraseColor(0);

        return backBuffer;
    }

    /**
     * Replaces the surface's content with frame, drawn at the top left. Returns false when the
     * surface could not be locked.
     */
    synchronized boolean post(Bitmap frame)
    {
        if (!isValid())
        {
            return false;
        }

        try
        {
            android.graphics.Canvas c = surface.lockCanvas(null);
            // Cleared first so that the transparent parts of frame do not show the surface's
            // previous content.
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            c.drawBitmap(frame, 0, 0, null);
            surface.unlockCanvasAndPost(c);
            return true;
        }
        catch (IllegalArgumentException | IllegalStateException | Surface.OutOfResourcesException e)
        {
            // A surface lost between isValid and lockCanvas ends up here instead of throwing to
            // the caller.
            return false;
        }
    }

    //===== HELPERS ===============================
    /**
     * A locked canvas has the buffer size the TextureView set on its SurfaceTexture. The frame
     * posted here is cleared to transparent.
     */
    private void measure()
    {
        // Zeroed first, so a null surface or a failed lock leaves the window invalid.
        width = 0;
        height = 0;

        if (null == surface)
        {
            return;
        }

        try
        {
            android.graphics.Canvas c = surface.lockCanvas(null);
            width = c.getWidth();
            height = c.getHeight();
            // The lock has to be posted to be released, so the first content on a newly bound
            // surface is transparent.
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            surface.unlockCanvasAndPost(c);
        }
        catch (IllegalArgumentException | IllegalStateException | Surface.OutOfResourcesException e)
        {
            width = 0;
            height = 0;
        }
    }

    private void releaseSurface()
    {
        if (null != surface)
        {
            surface.release();
            surface = null;
        }
        // Dropped along with the surface so that the next backBuffer call allocates one for the
        // new size.
        backBuffer = null;
    }
}
