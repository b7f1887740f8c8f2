package app.update

/**
 * Tells the screen that asked for the update dialog that the dialog is on screen: a Runnable or
 * function target is run; any other target has nothing to be told.
 */
class CallbackInvokeCoroutine(private val target: Any?) : () -> Unit {
    /** The update button was clicked: runs the target. */
    fun onUpdateClick() = invoke()

    override fun invoke() {
        when (target) {
            is Runnable -> target.run()
            is Function0<*> -> target.invoke()
        }
    }
}
