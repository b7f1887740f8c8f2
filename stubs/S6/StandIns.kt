// Stands for a served library's internal class S6.b; nothing in the app creates it.
package S6

/** The library's internal object; its step does nothing here. */
class b {
    fun t(value: Boolean) {}
}
