// Stands for Google Analytics for Firebase's internal delayed step (app measurement; its obfuscated
// name in the app's build, in no served jar); nothing in the app creates it.
package d6

/** A step due at time [c] (0 when none is due); [c] runs it, which does nothing here. */
open class h_2 {
    @JvmField var c: Long = 0L

    open fun c() {}
}
