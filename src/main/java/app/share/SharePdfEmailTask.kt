/*
 * When invoked, it starts the PDF processing coroutine on the main dispatcher of the host
 * activity.
 */
package app.share

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SharePdfEmailTask(private val host: SharePDFHelper) : Function0<Unit> {
    override fun invoke() {
        host.activity.launch(Dispatchers.Main, block = SharePdfProcessingCoroutine(host))
    }
}
