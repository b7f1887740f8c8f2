package model;

import java.util.HashMap;

/**
 * The attributes of one node of a Word document: int values under short keys. Character keys
 * sit below 4096, paragraph keys from 4096 (4107 marks a paragraph inside a table), table keys
 * from 12288. A key that is not set reads as Integer.MIN_VALUE.
 */
public class Attribute2 implements Cloneable {

    private HashMap<Short, Integer> values = new HashMap<>();

    /**
     * The value under key, or Integer.MIN_VALUE. The model keeps no styles, so the inherit flag
     * (read through the style as well) answers from the node's own values too.
     */
    public int getValue(short key, boolean inherit) {
        Integer value = values.get(key);
        return value == null ? Integer.MIN_VALUE : value;
    }

    public void setAttribute(short key, int value) {
        values.put(key, value);
    }

    public boolean hasAttribute(short key) {
        return values.containsKey(key);
    }

    public void removeAttribute(short key) {
        values.remove(key);
    }

    /** Copies every value of other into this one, replacing values under the same keys. */
    public void mergeFrom(Attribute2 other) {
        if (other != null) {
            values.putAll(other.values);
        }
    }

    @Override
    public Attribute2 clone() {
        try {
            Attribute2 copy = (Attribute2) super.clone();
            copy.values = new HashMap<>(values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
