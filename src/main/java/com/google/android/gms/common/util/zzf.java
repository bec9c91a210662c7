/*
 * Builds small unmodifiable sets and maps from fixed argument lists. Each builder gets a mutable
 * container sized to the number of entries from createSet or createMap, fills it, and then wraps
 * it with the Collections unmodifiable view. Counts up to 256 get the array-backed zza set or an
 * ArrayMap; larger counts get a HashSet or HashMap.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zzf {
    private static <T> Set<T> createSet(int capacity, boolean flag) {
        // Example: 5 elements give a zza of capacity 5, and 300 give a HashSet of capacity 300.
        // With load factor 1.0 the hash table is not resized until it holds as many entries as its
        // capacity.
        if (capacity <= 256) {
            return new zza<>(capacity);
        }
        return new HashSet<>(capacity, 1.0F);
    }

    private static <K, V> Map<K, V> createMap(int capacity, boolean flag) {
        if (capacity <= 256) {
            return new ArrayMap<>(capacity);
        }
        return new HashMap<>(capacity, 1.0F);
    }

    public static <K, V> Map<K, V> zza(K k1, V v1, K k2, V v2) {
        Map<K, V> map = createMap(2, false);
        map.put(k1, v1);
        map.put(k2, v2);
        // Puts run in argument order, so a repeated key keeps its last value and the map holds
        // fewer entries.
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> zza(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map<K, V> map = createMap(6, false);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
        map.put(k5, v5);
        map.put(k6, v6);
        return Collections.unmodifiableMap(map);
    }

    public static <T> Set<T> zza(T t1, T t2, T t3) {
        Set<T> set = createSet(3, false);
        set.add(t1);
        set.add(t2);
        set.add(t3);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Zero and one element return the shared empty set and an immutable singleton without building
     * a container. Equal elements collapse, so the result can be smaller than the array; for
     * example, a, b, a gives a two-element set.
     */
    public static <T> Set<T> zzb(T... elements) {
        switch (elements.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(elements[0]);
            case 2:
                Set<T> newSet = createSet(2, false);
                newSet.add(elements[0]);
                newSet.add(elements[1]);
                return Collections.unmodifiableSet(newSet);
            case 3:
                return zza(elements[0], elements[1], elements[2]);
            case 4:
                Set<T> newSet2 = createSet(4, false);
                newSet2.add(elements[0]);
                newSet2.add(elements[1]);
                newSet2.add(elements[2]);
                newSet2.add(elements[3]);
                return Collections.unmodifiableSet(newSet2);
            default:
                Set<T> newSet3 = createSet(elements.length, false);
                Collections.addAll(newSet3, elements);
                return Collections.unmodifiableSet(newSet3);
        }
    }
}
