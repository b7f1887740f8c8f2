package app.jobs

import app.restore.RestoreRepo
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.main.MainActivity

/**
 * The "yes" of the PDF-creation failure question: tries the interrupted work again by attaching
 * the saved record to [activity], as the restore button does.
 */
class FailAskRetryTask(
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        RestoreRepo.getInstance().attachRestoredRecord(activity)
    }
}
