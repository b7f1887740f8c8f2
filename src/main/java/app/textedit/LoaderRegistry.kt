package app.textedit

/**
 * The default hooks of [PopupController] until the screen that shows the popup sets its own:
 * kind 0 is a check that answers false (nothing to copy or paste yet), kind 1 a step that does
 * nothing.
 */
class LoaderRegistry<T>(private val kind: Int) : () -> T {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        0 -> false as T
        else -> Unit as T
    }
}
