/*
 * Reads facts about an installed package from the PackageManager. zzA returns the integer stored
 * under the com.google.android.gms.version manifest meta-data key, or -1 when the package is not
 * found, has no application info or meta-data, or lacks the key. zzC reports whether the package's
 * application carries the stopped flag, and false when the package is not found.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

public final class zzd {
    @Nullable
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // The manifest metadata bundle is what zzA reads the version from.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package becomes null here, which zzA then turns into -1.
            return null;
        }
    }

    public static int zzA(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return -1;
        }
        Bundle bundle = packageInfo.applicationInfo.metaData;
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("com.google.android.gms.version", -1);
    }

    public static boolean zzC(Context context, String packageName) {
        try {
            return (context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
