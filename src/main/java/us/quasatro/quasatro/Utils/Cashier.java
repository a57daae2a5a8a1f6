/*
 * Decodes in two passes on a new thread per call. The first pass reads only the size to pick a
 * power-of-two sample size, the second decodes, and then one matrix scales the longest side down
 * to maxSize and applies the EXIF rotation. Every failure ends as null, and the listener always
 * hears back on the main thread.
 */
package us.quasatro.quasatro.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.General.QuasatroApplication;

/**
 * Loads photos into Images off the UI thread: "file:" and "content:" URIs or plain paths,
 * downscaled so the longest side fits maxSize and turned upright by the EXIF orientation.
 */
public class Cashier
{
    /**
     * Gets the loaded image on the main thread, or null when loading failed.
     */
    public interface CashierListener
    {
        void onImageLoaded(Image image);
    }

    //===== API ===================================
    /**
     * unused is not read (callers pass null).
     */
    public static void load(final String uri, Object unused, final int maxSize, final CashierListener listener)
    {
        // The handler points at the main looper, so the callback runs on the main thread whichever
        // thread calls load.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread()
        {
            @Override
            public void run()
            {
                final Image image = decode(uri, maxSize);

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Also called when the image is null.
                        listener.onImageLoaded(image);
                    }
                });
            }
        }.start();
    }

    //===== HELPERS ===============================
    private static Image decode(String uri, int maxSize)
    {
        try
        {
            String path = filePath(uri);

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeStream(uri, path, bounds);
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight. An
            // unreadable stream leaves no positive size, so the method returns null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            {
                return null;
            }

            // The largest power of two that keeps the longest side at or above maxSize; the exact
            // scale follows below.
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            int sampleSize = 1;
            // Example: a longest side of 4000 with maxSize 1000 goes to 2 then 4 (4000 / 8 = 500
            // is too small), decodes at 1000 and needs no scaling. A longest side of 3000 stops at
            // 2, decodes at 1500 and is scaled below by about 0.667.
            while (longest / (sampleSize * 2) >= maxSize)
            {
                sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap decoded = decodeStream(uri, path, options);
            if (null == decoded)
            {
                return null;
            }

            Matrix matrix = new Matrix();
            int decodedLongest = Math.max(decoded.getWidth(), decoded.getHeight());
            if (decodedLongest > maxSize)
            {
                // Scaling is set before rotation in the matrix. A 90 or 270 degree rotation swaps
                // the result's width and height.
                float scale = maxSize / (float) decodedLongest;
                matrix.postScale(scale, scale);
            }
            // Content URIs have no path, so they are never rotated here.
            if (null != path)
            {
                matrix.postRotate(exifRotation(path));
            }

            Bitmap result = decoded;
            // Without scaling or rotation, the decoded bitmap is used as it is.
            if (!matrix.isIdentity())
            {
                result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            }
            // Makes sure the result is ARGB_8888 even when the decoder or createBitmap produced
            // another config.
            if (Bitmap.Config.ARGB_8888 != result.getConfig())
            {
                result = result.copy(Bitmap.Config.ARGB_8888, false);
            }

            return new Image(result);
        }
        catch (IOException | SecurityException | IllegalArgumentException | OutOfMemoryError e)
        {
            // OutOfMemoryError is caught as well, so an image too large to load gives null instead
            // of ending the thread.
            return null;
        }
    }

    /**
     * The file path of a "file:" URI or a plain path; null for a "content:" URI.
     */
    private static String filePath(String uri)
    {
        if (uri.startsWith("content:"))
        {
            return null;
        }
        if (uri.startsWith("file:"))
        {
            return Uri.parse(uri).getPath();
        }

        return uri;
    }

    private static Bitmap decodeStream(String uri, String path, BitmapFactory.Options options) throws IOException
    {
        // If the content resolver gives a null stream, the method returns a null bitmap.
        InputStream in = (null != path) ? new FileInputStream(path)
                                        : QuasatroApplication.get().getContentResolver().openInputStream(Uri.parse(uri));
        if (null == in)
        {
            return null;
        }

        try
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }

    /**
     * 0 when the file has no readable EXIF data (PNG, for example).
     */
    private static int exifRotation(String path)
    {
        int orientation;
        try
        {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (IOException e)
        {
            return 0;
        }

        // Only the three pure rotations are mapped; mirrored orientations give 0.
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
