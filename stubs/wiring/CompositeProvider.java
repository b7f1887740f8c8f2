// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package wiring;

import javax.inject.Provider;

/** The same joining provider under the second name the graph uses: see {@link links.LinkedProvider}. */
public final class CompositeProvider extends links.LinkedProvider {
    public CompositeProvider(Object module, Provider<?> first, Provider<?> second) {
        super(module, first, second);
    }
}
