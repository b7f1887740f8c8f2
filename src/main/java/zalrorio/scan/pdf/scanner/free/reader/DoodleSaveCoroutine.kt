package zalrorio.scan.pdf.scanner.free.reader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Saves the doodle's strokes into the open document and then tells [onFinish] whether the
 * document now holds edits.
 */
class DoodleSaveCoroutine(
    private val activity: PDFReaderActivity,
    private val onFinish: (Boolean) -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) { activity.checkAndRun(onFinish) }
    }
}
