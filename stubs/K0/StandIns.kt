// Stands for a served library's internal class K0.l_2; nothing in the app creates it.
package K0

/** The library's internal object; its step does nothing here. */
class l_2 {
    fun D() {}
}
