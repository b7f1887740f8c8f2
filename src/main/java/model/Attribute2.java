package model;

import java.util.TreeMap;

/**
 * The attributes of one node of a Word document: int values under short keys. Character keys
 * sit below 4096, paragraph keys from 4096 (4107 marks a paragraph inside a table), table keys
 * from 12288. A key that is not set reads as Integer.MIN_VALUE.
 */
public class Attribute2 implements Cloneable {

    private TreeMap<Short, Integer> map = new TreeMap<>();

    /** The paragraph's own tab stop positions in layout units, in order, or null when it sets none. */
    public int[] tabStops;

    /** The leader of each tab stop (0 none), parallel to tabStops; null reads as none. */
    public int[] tabLeaders;

    /**
     * The value under key, or Integer.MIN_VALUE. The model keeps no styles, so the inherit flag
     * (read through the style as well) answers from the node's own values too.
     */
    public int getValue(short key, boolean inherit) {
        Integer value = map.get(key);
        return value == null ? Integer.MIN_VALUE : value;
    }

    public void setAttribute(short key, int value) {
        map.put(key, value);
    }

    public boolean hasAttribute(short key) {
        return map.containsKey(key);
    }

    public void removeAttribute(short key) {
        map.remove(key);
    }

    /** Copies every value of other into this one, replacing values under the same keys. */
    public void mergeFrom(Attribute2 other) {
        if (other != null) {
            map.putAll(other.map);
        }
    }

    /** The position of key among the set keys in ascending order, or -1 when it is not set. */
    public int indexOf(int key) {
        int index = 0;
        for (Short k : map.keySet()) {
            if (k == key) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /** The set values in the order of their keys, so values[indexOf(key)] is key's value. */
    public int[] getValues() {
        int[] result = new int[map.size()];
        int i = 0;
        for (Integer v : map.values()) {
            result[i++] = v;
        }
        return result;
    }

    /** The leader of the index-th tab stop, 0 when it has none. */
    public int getTabLeader(int index) {
        return tabLeaders != null && index >= 0 && index < tabLeaders.length ? tabLeaders[index] : 0;
    }

    @Override
    public Attribute2 clone() {
        try {
            Attribute2 copy = (Attribute2) super.clone();
            copy.map = new TreeMap<>(map);
            copy.tabStops = tabStops == null ? null : tabStops.clone();
            copy.tabLeaders = tabLeaders == null ? null : tabLeaders.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
