/*
 * Shared iterator over nothing: hasNext is always false, next throws NoSuchElementException, and
 * remove throws IllegalStateException, matching the Iterator rule that remove is illegal before
 * any next call.
 */
package app.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class EmptyIterator<E> implements Iterator {

    public static final EmptyIterator INSTANCE;

    static {
        EmptyIterator emptyIterator = new EmptyIterator<>();
        INSTANCE = emptyIterator;
    }

    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final void remove() {
        throw new IllegalStateException("Iterator contains no elements");
    }

    @Override
    public final Object next() {
        throw new NoSuchElementException("Iterator contains no elements");
    }

}
