// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package assembly;

import javax.inject.Provider;

/** The providers the pack builder is made from, wired field by field; it builds nothing here. */
public final class ProviderBundle implements Provider<Object> {
    public Provider<?> prefProvider;
    public Provider<?> lateSlot;
    public Provider<?> registryProvider;
    public Object delegate;
    public Provider<?> callbackProvider;
    public Provider<?> extrasProvider;
    public Provider<?> builderProvider;

    @Override
    public Object get() {
        return null;
    }
}
