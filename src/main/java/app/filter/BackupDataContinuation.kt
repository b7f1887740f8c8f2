/*
 * Backs up the filter page's document through RestoreRepo, but only when its operation is
 * CREATE_NEW or ADD_NEW; any other operation, or a null document type, does nothing. The two
 * branches differ in which long intent extra they read and which of the first two
 * backupInFilterPage arguments it fills, with the other passed as null. The backup call runs on
 * the IO dispatcher, so the caller suspends until it finishes.
 */
package app.filter

import app.enums.FilterOperation
import app.restore.RestoreRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

suspend fun mayNeedBackupData(activity: FilterActivity) {
    val documentType = activity.documentType
    if (documentType?.operation == FilterOperation.CREATE_NEW ||
        documentType?.operation == FilterOperation.ADD_NEW
    ) {
        RemoteConfig.getAdInitTimeout()

        if (activity.documentType?.operation == FilterOperation.CREATE_NEW) {
            // For a new document the backup is skipped entirely while a restore is in progress;
            // the ADD_NEW branch has no such check.
            if (!activity.isRestoreInProgress()) {
                val documentType = checkNotNull(activity.documentType)
                // Pages picked from the album are backed up as not resumable.
                val isResumable = !activity.getFilterExtraOptions().isFromAlbum
                val intent = activity.intent
                val intervalBetweenCreationLimit = intent.getLongExtra(
                    "b",
                    -1L,
                )
                val restoreRepo = RestoreRepo.getInstance()

                withContext(Dispatchers.IO) {
                    restoreRepo.backupInFilterPage(
                        intervalBetweenCreationLimit,
                        null,
                        documentType,
                        isResumable,
                        activity
                    )
                }
            }
        } else {
            val documentType = checkNotNull(activity.documentType)
            val isResumable = !activity.getFilterExtraOptions().isFromAlbum
            val intervalBetweenCreationLimit =
                activity.intent.getLongExtra("c", 0L)
            val restoreRepo = RestoreRepo.getInstance()
            withContext(Dispatchers.IO) {
                restoreRepo.backupInFilterPage(
                    null,
                    intervalBetweenCreationLimit,
                    documentType,
                    isResumable,
                    activity
                )
            }
        }
    }
}
