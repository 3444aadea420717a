/*
 * Reports whether an app is installed by looking up its package info; a failed lookup means it is
 * not installed.
 */
package fenmevel.tiktok.helpert;

import android.content.Context;
import android.content.pm.PackageManager;

public class Package {

    public static boolean isInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
