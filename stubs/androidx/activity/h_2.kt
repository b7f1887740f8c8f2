// Stands for androidx.activity's internal class h_2; nothing in the app creates it.
package androidx.activity

/** The library's internal object; its static step does nothing here. */
class h_2 {
    companion object {
        @JvmStatic fun d(target: h_2) {}
    }
}
