package com.selnorio.common.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A map that keeps its keys in the order they were first put, and reads them by index too. */
public class OrderedMap {

    private List keys = new ArrayList();

    private Map values = new HashMap();

    public void put(Object key, Object value) {
        // A key that is put again keeps its first position and only its value changes, so size()
        // counts distinct keys.
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        values.put(key, value);
    }

    public Object getValue(Object key) {
        return values.get(key);
    }

    /**
     * The index runs from 0 to size() - 1; any other index throws IndexOutOfBoundsException from
     * the key list.
     */
    public Object getValue(int index) {
        return values.get(keys.get(index));
    }

    public Object getKey(int index) {
        return keys.get(index);
    }

    /** The keys in the order they were put. */
    public Iterator getKeys() {
        return keys.iterator();
    }

    public int size() {
        return keys.size();
    }
}
