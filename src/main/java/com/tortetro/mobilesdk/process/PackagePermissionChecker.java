/*
 * Decides whether a package counts as unprotected: the package must be found by PackageManager,
 * must hold neither of two bind permissions, and its name must not appear in
 * ProcessCollector.widgetProcessNames, so ProcessCollector.collectProcessNames must have run
 * first.
 */
package com.tortetro.mobilesdk.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PackagePermissionChecker {

    private static final String BIND_DEVICE_ADMIN_PERMISSION = "android.permission.BIND_DEVICE_ADMIN";
    private static final String BIND_APPWIDGET_PERMISSION = "android.permission.BIND_APPWIDGET";

    public static boolean isUnprotectedPackage(String packageName, Context context) {
        boolean result = true;
        PackageManager manager = context.getApplicationContext().getPackageManager();
        String sourcePackage = null;
        try {
            // An unknown package makes the result false, but the permission checks below still run
            // with sourcePackage left null.
            ApplicationInfo appInfo = manager.getApplicationInfo(packageName,
                    512);
            sourcePackage = appInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
            e.printStackTrace();
        }
        if (manager.checkPermission(BIND_APPWIDGET_PERMISSION, sourcePackage) == PackageManager.PERMISSION_GRANTED
                || manager.checkPermission(BIND_DEVICE_ADMIN_PERMISSION, sourcePackage) ==
                PackageManager.PERMISSION_GRANTED
                || ProcessCollector.widgetProcessNames.contains(packageName)) {
            result = false;
        }
        return result;
    }
}
