// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package managers;

import javax.inject.Provider;

/** The provider of the asset-pack manager, wired field by field; it provides nothing here. */
public final class ManagerProvider implements Provider<Object> {
    public Object delegate;
    public Provider<?> handlerProvider;
    public Provider<?> componentProvider;
    public Provider<?> helperProvider;

    @Override
    public Object get() {
        return null;
    }
}
