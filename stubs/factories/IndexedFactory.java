// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package factories;

import javax.inject.Provider;

/** One of the component's numbered factories over its module; it builds nothing here. */
public final class IndexedFactory implements Provider<Object> {
    private final Object source;
    private final int index;

    public IndexedFactory(Object source, int index) {
        this.source = source;
        this.index = index;
    }

    @Override
    public Object get() {
        return null;
    }
}
