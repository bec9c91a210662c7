package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.internal.zzbha;

/**
 * Package metadata queries that answer -1 or false when the package is not installed instead of
 * throwing.
 */
public final class zzd {
    @Nullable
    private static PackageInfo a(Context context, String packageName) {
        try {
            // Flag 128 requests the manifest metadata bundle, which zzA reads the version from.
            return zzbha.zzaP(context).getPackageInfo(packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns -1 when the package, its application info, its metadata or the version entry is
     * absent.
     */
    public static int zzA(Context context, String packageName) {
        PackageInfo packageInfo = a(context, packageName);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return -1;
        }
        Bundle bundle = packageInfo.applicationInfo.metaData;
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("com.google.android.gms.version", -1);
    }

    /**
     * True only when the installed package is in the stopped state; an unknown package counts as
     * not stopped.
     */
    public static boolean zzC(Context context, String packageName) {
        "com.google.android.gms".equals(packageName);
        try {
            // ApplicationInfo.FLAG_STOPPED
            return (zzbha.zzaP(context).getApplicationInfo(packageName, 0).flags & 2097152) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
