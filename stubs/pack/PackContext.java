// A stand-in for a class of Play Core's asset-pack delivery component (its Dagger graph), which the
// app's build bundled under this name; Play Core is not on Maven Central, and no asset pack is
// delivered here.
package pack;

/** The asset-pack manager the component hands out; this build has none to give. */
public final class PackContext {
}
