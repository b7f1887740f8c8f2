/*
 * Read-only wrapper that passes hasNext and next through to the delegate but rejects remove with
 * UnsupportedOperationException; the KMappedMarker interface lets Kotlin treat it as a read-only
 * Iterator.
 */
package app.iterators;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class UnmodifiableIterator<E> implements Iterator<E>, KMappedMarker {
    public final Iterator<? extends E> delegate;

    public UnmodifiableIterator(Iterator<? extends E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final E next() {
        return this.delegate.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("remove() is not supported");
    }
}
