package model;

import java.util.Arrays;

/**
 * The nodes of one level of a Word document (the paragraphs of an area, the leaves of a
 * paragraph), in offset order.
 */
public class ElementList {

    private DocumentNode[] items = new DocumentNode[8];
    public int size;
    /** Index found by the last findIndex, tried first by the next; -1 when the list changed. */
    public int cachedIndex = -1;

    public DocumentNode get(int index) {
        return index >= 0 && index < size ? items[index] : null;
    }

    public void add(DocumentNode node) {
        insert(node, size);
    }

    public void insert(DocumentNode node, int index) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = node;
        size++;
        cachedIndex = -1;
    }

    public DocumentNode remove(int index) {
        if (index < 0 || index >= size) {
            return null;
        }
        DocumentNode node = items[index];
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        cachedIndex = -1;
        return node;
    }

    /** The index of the node whose span holds offset, or -1. */
    public int findIndex(long offset) {
        if (cachedIndex >= 0 && cachedIndex < size && contains(items[cachedIndex], offset)) {
            return cachedIndex;
        }
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            DocumentNode node = items[mid];
            if (offset < node.startOffset) {
                high = mid - 1;
            } else if (offset >= node.endOffset) {
                low = mid + 1;
            } else {
                cachedIndex = mid;
                return mid;
            }
        }
        return -1;
    }

    private static boolean contains(DocumentNode node, long offset) {
        return offset >= node.startOffset && offset < node.endOffset;
    }
}
