// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package wiring;

import javax.inject.Provider;

/** One of the component's switching providers, chosen by id; it provides nothing here. */
public final class SwitchProvider implements Provider<Object> {
    private final int id;
    private final Object module;
    private final Provider<?> dependency;

    public SwitchProvider(int id, Object module, Provider<?> dependency) {
        this.id = id;
        this.module = module;
        this.dependency = dependency;
    }

    @Override
    public Object get() {
        return null;
    }
}
