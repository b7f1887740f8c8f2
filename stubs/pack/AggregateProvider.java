// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package pack;

import javax.inject.Provider;

/** A provider built from the component's other providers; it provides nothing here. */
public final class AggregateProvider implements Provider<Object> {
    private final Provider<?>[] sources;

    public AggregateProvider(Provider<?>... sources) {
        this.sources = sources;
    }

    @Override
    public Object get() {
        return null;
    }
}
