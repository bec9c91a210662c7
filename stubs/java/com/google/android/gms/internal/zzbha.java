/*
 * Stand-in for Google Play services' internal zzbha, which no registry serves: zzaP hands back
 * the context's own PackageManager, which answers what zzd asks of it.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.PackageManager;

public final class zzbha {
    public static PackageManager zzaP(Context context) {
        return context.getPackageManager();
    }
}
