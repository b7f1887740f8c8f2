// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package app.billing;

import javax.inject.Provider;

/** The component's provider built from its folder, handler and type providers; it provides nothing here. */
public final class SystemIdInfoDao implements Provider<Object> {
    private final Provider<?> folderDao;
    private final Provider<?> handler;
    private final Provider<?> typeProvider;

    public SystemIdInfoDao(Provider<?> folderDao, Provider<?> handler, Provider<?> typeProvider) {
        this.folderDao = folderDao;
        this.handler = handler;
        this.typeProvider = typeProvider;
    }

    @Override
    public Object get() {
        return null;
    }
}
