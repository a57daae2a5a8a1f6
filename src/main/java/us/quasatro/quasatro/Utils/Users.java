/*
 * Checks this app's install through native code. It finds the installed package whose name
 * contains this app's package name and passes that package's first-install time to the native
 * checkCertificate.
 */
package us.quasatro.quasatro.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import us.quasatro.quasatro.General.QuasatroApplication;

public class Users
{
    private static native boolean checkCertificate(long fip);
    public static native String getBase64Key();
    public static native String getBillingPayload();

    public static boolean validateExistingUser()
    {
        Context context = QuasatroApplication.get().getApplicationContext();
        try
        {
            PackageManager pkgMgr = context.getPackageManager();
            List<PackageInfo> packs = pkgMgr.getInstalledPackages(0);

            for (PackageInfo pi : packs)
            {
                ApplicationInfo ai = pkgMgr.getApplicationInfo(pi.applicationInfo.packageName, 0);
                // Only the first matching package in the installed list is checked.
                if (ai.packageName.contains(context.getPackageName()))
                {
                    return checkCertificate(pi.firstInstallTime);
                }
            }
            return false;
        }
        catch (Exception e)
        {
            // Any exception while querying the package manager counts as not validated.
            return false;
        }
    }

    public interface ValidateUserListener
    {
        public void onUserValidated();
    }
}
