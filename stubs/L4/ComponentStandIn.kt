// A stand-in for an obfuscated library internal (package L4 in the app's build), because it exists
// in no served library: a component that can be released.
package L4

open class e_2 {
    /** Releases what the component holds; it holds nothing here. */
    open fun l() {}
}
