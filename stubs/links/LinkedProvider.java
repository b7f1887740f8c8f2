// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package links;

import javax.inject.Provider;

/** A provider joining the module with two other providers; it provides nothing here. */
public class LinkedProvider implements Provider<Object> {
    private final Object module;
    private final Provider<?> first;
    private final Provider<?> second;

    public LinkedProvider(Object module, Provider<?> first, Provider<?> second) {
        this.module = module;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object get() {
        return null;
    }
}
