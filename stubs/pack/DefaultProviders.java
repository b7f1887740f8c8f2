// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package pack;

import javax.inject.Provider;

/** The component's fixed providers; with no asset-pack service here they provide nothing. */
public final class DefaultProviders {
    public static final Provider<Object> REGISTRY = () -> null;
    public static final Provider<Object> EXTRAS = () -> null;

    private DefaultProviders() {
    }
}
