/*
 * A Set that keeps its elements as the keys of an ArrayMap, each mapped to itself, so add,
 * contains, remove and size all go through the map's key lookup, and iteration walks the map's key
 * set. Adding an element that is already present leaves the map unchanged and returns false.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

@Deprecated
public final class zza<E> extends AbstractSet<E> {
    /**
     * Each element is stored as both key and value; only the keys are ever read.
     */
    private final ArrayMap<E, E> map;

    public zza() {
        this.map = new ArrayMap<>();
    }

    public zza(int capacity) {
        this.map = new ArrayMap<>(capacity);
    }

    @Override
    public final boolean add(E object) {
        if (this.map.containsKey(object)) {
            return false;
        }
        this.map.put(object, object);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        if (collection instanceof zza) {
            int sizeBefore = size();
            // When both sets are this type, the whole backing map is copied in one putAll; a
            // change is reported only if the size grew, so copying a set of elements already
            // present returns false.
            this.map.putAll((SimpleArrayMap) ((zza) collection).map);
            return size() > sizeBefore;
        }
        return super.addAll(collection);
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object object) {
        return this.map.containsKey(object);
    }

    @Override
    public final Iterator<E> iterator() {
        return this.map.keySet().iterator();
    }

    @Override
    public final boolean remove(Object object) {
        if (!this.map.containsKey(object)) {
            return false;
        }
        this.map.remove(object);
        return true;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
