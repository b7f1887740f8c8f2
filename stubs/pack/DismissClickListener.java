// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package pack;

import javax.inject.Provider;

/** The component's fixed providers of the pack and its loader; they provide nothing here. */
public final class DismissClickListener {
    public static final Provider<Object> PACK = () -> null;
    public static final Provider<Object> AD_LOADER = () -> null;

    private DismissClickListener() {
    }
}
