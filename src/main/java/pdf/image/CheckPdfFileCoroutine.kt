/*
 * Marks the session callback ready on the main thread, then reports the session result to that
 * same callback.
 */
package pdf.image

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckPdfFileCoroutine(private val loader: PdfLoadSession) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            loader.callback?.markReady()
        }
        loader.notifyResult(
            loader.callback
        )
    }
}
