// Stands for a served library's internal class P0.y_2; nothing in the app creates it.
package P0

/** The library's internal object; [J] is the flag the app's dispatcher sets. */
class y_2 {
    @JvmField var J = false
}
