package app.signature.ui

import androidx.appcompat.app.signature.db.SignatureDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity
import kotlin.coroutines.Continuation

/**
 * Runs after the drawing screen returns RESULT_OK: the signature just drawn is the newest one it
 * stored, so it is read back, the signature list is refreshed and the signature is placed.
 */
class DrawnSignatureCoroutine(
    private val activity: BaseSignatureActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val drawn = SignatureDatabase.get(activity).database.dao().all().firstOrNull() ?: return
        withContext(Dispatchers.Main) {
            activity.signatureManager.refreshData()
            activity.onSignatureSelected(drawn)
        }
    }
}
