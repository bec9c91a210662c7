/*
 * Robolectric checks on three helper classes: the add, merge and remove results of a set,
 * factories that build small read-only sets and maps, and lookups of an installed package's
 * metadata and stopped flag.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void arraySetAddsOnceRemovesAndMerges() {
        zza<String> a = new zza<>();
        assertTrue(a.add("x"));
        // Adding an element that is already present must return false.
        assertFalse(a.add("x"));
        zza<String> b = new zza<>(4);
        b.add("x");
        b.add("y");
        assertTrue(a.addAll(b));
        // Merging the same elements again changes nothing, so addAll returns false.
        assertFalse(a.addAll(b));
        assertTrue(a.addAll(Arrays.asList("z")));
        assertEquals(new HashSet<>(Arrays.asList("x", "y", "z")), new HashSet<>(new ArrayList<>(a)));
        assertTrue(a.remove("y"));
        assertFalse(a.remove("y"));
        assertFalse(a.contains("y"));
        assertEquals(2, a.size());
    }

    @Test
    public void smallSetsAndMapsCollapseDuplicatesAndAreReadOnly() {
        Set<String> three = zzf.zza("a", "b", "a");
        assertEquals(2, three.size());
        // With a repeated key the later value wins: "k" to 1 and then "k" to 2 leaves one entry
        // holding 2.
        Map<String, Integer> map = zzf.zza("k", 1, "k", 2);
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(2), map.get("k"));
        assertEquals(4, zzf.zzb("a", "b", "c", "d", "a").size());
        // The values i % 280 for i from 0 to 299 repeat 0 to 19, which leaves 280 distinct
        // numbers.
        Integer[] many = new Integer[300];
        for (int i = 0; i < many.length; i++)
            many[i] = i % 280;
        Set<Integer> large = zzf.zzb(many);
        assertEquals(280, large.size());
        try {
            // Adding to the built set must throw UnsupportedOperationException, and reaching the
            // next line fails the test.
            large.add(1000);
            throw new AssertionError("writable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void packageMetadataAndStoppedFlag() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stopped";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.google.android.gms.version", 11020000);
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        // Installs a fake package whose metadata holds an int and whose flags mark it as stopped.
        shadowOf(context.getPackageManager()).installPackage(info);
        assertEquals(11020000, zzd.zzA(context, "com.example.stopped"));
        assertTrue(zzd.zzC(context, "com.example.stopped"));
        // An uninstalled package is expected to give -1 and to count as not stopped, and so is the
        // running app itself.
        assertEquals(-1, zzd.zzA(context, "com.example.missing"));
        assertFalse(zzd.zzC(context, "com.example.missing"));
        assertFalse(zzd.zzC(context, context.getPackageName()));
    }
}
