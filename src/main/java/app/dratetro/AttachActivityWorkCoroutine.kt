package app.dratetro

import android.app.Activity
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

/**
 * Decides on the main thread whether a conversion starts while free memory is short: it does not,
 * so the screen is told there is not enough memory.
 */
class AttachActivityWorkCoroutine(
    private val activity: Activity,
    private val cont: CancellableContinuation<Boolean>
) {
    suspend fun start() {
        resumeSafely(cont, false)
    }
}
