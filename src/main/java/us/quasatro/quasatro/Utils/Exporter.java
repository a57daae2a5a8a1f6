/*
 * Turns an in-memory image into a new file in the export folder, and shares files that already
 * exist. saveImage reads the format preference on the calling thread, runs write on a fresh thread
 * and posts the result code back to the main looper, so the listener always runs on the main
 * thread. write asks ImageFile for a free name and compresses the bitmap into it. On any failure
 * it removes the file; a good file goes to the media scanner. shareBitmap does not depend on
 * saving: it maps plain paths to FileProvider content URIs and starts a chooser.
 */
package us.quasatro.quasatro.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.General.QuasatroApplication;

/**
 * Saves finished images into the export folder and shares image files with other apps.
 */
public class Exporter
{
    /**
     * Result codes handed to OnImageSavedListener.onImageSaved: 0 when write succeeded, 1 for any
     * failure in it.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 1;

    /**
     * Gets RESULT_OK or RESULT_ERROR on the main thread.
     */
    public interface OnImageSavedListener
    {
        void onImageSaved(int resultCode);
    }

    //===== API ===================================
    /**
     * Writes image on a background thread as JPEG or PNG (preference "key_export_image_format",
     * 0 or 1) into a new file of the export folder and adds it to the media store. The caller may
     * finish its activity right away: only the application context is used.
     */
    public static void saveImage(final Image image, final OnImageSavedListener listener)
    {
        // Created on the calling thread but bound to the main looper, so the post below reaches
        // the main thread whichever thread called saveImage.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The format is read once, before the worker starts; a later change to the preference does
        // not affect this save.
        final int type = PrefWrapper.get("key_export_image_format", 0);

        new Thread()
        {
            @Override
            public void run()
            {
                final int result = write(image, type);

                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onImageSaved(result);
                    }
                });
            }
        }.start();
    }

    /**
     * Offers the files behind uris ("file:" prefixes are dropped) to other apps through the app's
     * FileProvider, with a chooser.
     */
    public static void shareBitmap(Activity activity, ArrayList<String> uris)
    {
        ArrayList<Uri> contentUris = new ArrayList<>();
        for (String uri : uris)
        {
            // Only the scheme text is cut, e.g. "file:/sdcard/a.png" becomes "/sdcard/a.png";
            // strings without the prefix are taken as paths as they are.
            String path = uri.startsWith("file:") ? uri.substring("file:".length()) : uri;
            // The authority is the package name plus ".provider", the form GalleryTest checks on
            // the shared stream.
            contentUris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path)));
        }

        // With an empty uris list nothing is shared and no chooser opens.
        if (contentUris.isEmpty())
        {
            return;
        }

        Intent intent;
        // One file goes as a single EXTRA_STREAM Uri with ACTION_SEND; two or more go as a list
        // with ACTION_SEND_MULTIPLE.
        if (1 == contentUris.size())
        {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, contentUris.get(0));
        }
        else
        {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris);
        }
        intent.setType("image/*");
        // Grants the app picked in the chooser temporary read access to the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(Intent.createChooser(intent, "Share Image"));
    }

    //===== HELPERS ===============================
    private static int write(Image image, int type)
    {
        // Null means the export folder could not be created, so nothing is written.
        File file = ImageFile.generateExportFile(type);
        if (null == file)
        {
            return RESULT_ERROR;
        }

        boolean png = (ImageFile.TYPE_PNG == type);
        boolean written;
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                // PNG is written at quality 100 and JPEG at 95; compress returns false when
                // encoding fails.
                written = image.getBitmap().compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 95, out);
            }
            finally
            {
                // Closing in finally releases the file even if compress throws.
                out.close();
            }
        }
        catch (IOException e)
        {
            // A failure to open or close the file counts the same as a failed compress.
            written = false;
        }

        if (!written)
        {
            // Removes the partly written file so no broken image is left in the export folder.
            file.delete();
            return RESULT_ERROR;
        }

        // Registers the new file with the media store under its MIME type; the null callback means
        // no completion is reported back.
        MediaScannerConnection.scanFile(QuasatroApplication.get(), new String[] {file.getAbsolutePath()},
                                        new String[] {png ? "image/png" : "image/jpeg"}, null);

        return RESULT_OK;
    }
}
