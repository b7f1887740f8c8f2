/*
 * Callback that marks the owning ActivityContext as failed whenever an IOException arrives.
 */
package app.io.sink

import java.io.IOException

class ErrorFlagSetter(
    private val owner: ActivityContext,
) : (IOException) -> Unit {
    override fun invoke(p1: IOException) {
        owner.failed = true
    }
}
