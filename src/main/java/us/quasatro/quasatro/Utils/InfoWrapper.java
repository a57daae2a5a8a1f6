/*
 * Reports whether the app currently holds the runtime permissions for reading external storage and
 * for the camera, checked against the application context on every call.
 */
package us.quasatro.quasatro.Utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import us.quasatro.quasatro.General.QuasatroApplication;

/**
 * Whether the app may use storage and the camera (permission granted).
 */
public class InfoWrapper
{
    /**
     * Only read access is checked here.
     */
    public static boolean isStorageAvailable()
    {
        return PackageManager.PERMISSION_GRANTED ==
            ContextCompat.checkSelfPermission(QuasatroApplication.get(), Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean isCameraAvailable()
    {
        return PackageManager.PERMISSION_GRANTED ==
            ContextCompat.checkSelfPermission(QuasatroApplication.get(), Manifest.permission.CAMERA);
    }
}
