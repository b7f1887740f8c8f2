// A stand-in for obfuscated component types of Firebase (its component container and factory),
// because Firebase is not part of this build.
package S8

/** The container a component factory reads its dependencies from. */
interface v_2

/** Makes a component from the container. */
interface e_2 {
    fun i(container: v_2): Any?
}
