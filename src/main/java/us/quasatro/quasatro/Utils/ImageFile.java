/*
 * Picks the path for a new exported image. It makes sure the export folder exists, forms a name
 * from the current time and adds a counter until no file of that name exists.
 */
package us.quasatro.quasatro.Utils;

import android.os.Environment;

import com.mibenex.blurphoto.blurpics.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import us.quasatro.quasatro.General.QuasatroApplication;

/**
 * Files in the export folder, external storage/<app name>/, which the saved-images gallery lists.
 */
public class ImageFile
{
    /**
     * Value of the "key_export_image_format" preference for PNG; any other value means JPEG.
     */
    static final int TYPE_PNG = 1;

    //===== API ===================================
    /**
     * A free timestamp name in the export folder: ".png" for type 1, ".jpg" otherwise. The file is
     * not created; whoever fills it writes it. Null when the folder cannot be created.
     */
    public static File generateExportFile(int type)
    {
        File folder = new File(Environment.getExternalStorageDirectory(), QuasatroApplication.get().getString(R.string.app_name));
        // An existing folder is used as it is; otherwise mkdirs must succeed or the caller gets
        // null.
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            return null;
        }

        String extension = (TYPE_PNG == type) ? ".png" : ".jpg";
        // Second resolution, with Locale.US so the digits stay ASCII whatever the device locale
        // is.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        // A numbered suffix is tried while the name is taken.
        File file = new File(folder, name + extension);
        // E.g. if IMG_<stamp>.jpg and IMG_<stamp>_1.jpg both exist, the loop stops at
        // IMG_<stamp>_2.jpg.
        for (int i = 1; file.exists(); i++)
        {
            file = new File(folder, name + "_" + i + extension);
        }

        return file;
    }
}
