/*
 * Creates a new document from the store's current document inside a looked-up folder, then hands
 * the result to a lifecycle-bound step on the main thread. run reads the folder for registryId and
 * the current document, and stops if either is missing. It then builds the new entry on the IO
 * dispatcher and signals a data change. Finally it passes everything, including onComplete, to
 * FileCounts through doOnLifecycle.
 */
package logic.cache

import app.base2.BaseAppActivity as ActivityContext
import app.compat.AnalyticsTracker
import app.enums.DocumentType
import app.filedata.FileDataRepo
import app.filedata.createNewAiDocumentScanModeCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.utils.doOnLifecycle
import app.ai.AiDocumentStore
import app.ai.AppConfig
import java.lang.Runnable

class CacheCreationTask(
    private val activityRef: ActivityContext,
    private val registryId: Long,
    private val targetType: DocumentType,
    private val shouldDeleteSource: Boolean,
    private val isEditMode: Boolean,
    private val mimeType: String,
    private val onComplete: Runnable
) {
    suspend fun run() {
        val directoryInfo = FileDataRepo.getInstance(activityRef).findAiFolderById(registryId)
        val sourceFile = AiDocumentStore.getInstance(activityRef).currentDocument

        val isScanMode = AnalyticsTracker.isTracked(activityRef)
        // A missing folder or document ends the run silently, and onComplete is forwarded only on
        // the path below, so it is not invoked here.
        if (directoryInfo == null || sourceFile == null) {
            return
        }

        val folderDataRepo = FileDataRepo.getInstance(activityRef)

        val newFolderInfo = withContext(Dispatchers.IO) {
            createNewAiDocumentScanModeCoroutine(activityRef, sourceFile, directoryInfo, targetType, folderDataRepo)
        }

        AppConfig.getInstance().notifyDataChanged()

        withContext(Dispatchers.Main) {
            doOnLifecycle(
                FileCounts(
                    activityRef,
                    newFolderInfo,
                    isScanMode,
                    targetType,
                    sourceFile,
                    shouldDeleteSource,
                    isEditMode,
                    mimeType,
                    onComplete
                ),
                activityRef.lifecycle
            )
        }
    }
}
