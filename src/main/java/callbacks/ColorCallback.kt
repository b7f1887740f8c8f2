package callbacks

/**
 * Hands a colour list the view that owns it; the picked colour is applied to that view.
 */
interface ColorCallback {
    val target: Any
}
