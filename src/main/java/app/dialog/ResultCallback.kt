package app.dialog

/**
 * Callback receiving a boolean state.
 */
interface ResultCallback {
    fun onResult(result: Boolean)
}
