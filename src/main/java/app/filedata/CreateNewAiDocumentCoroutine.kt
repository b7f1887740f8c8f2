/*
 * Creates a new document in a folder from a list of pages and returns it. The document gets a
 * timestamp name and creation time, PDF page settings from AppSettings and a directory on disk.
 * The pages are copied into it on the IO dispatcher before the document row is inserted. It is
 * then linked into the repository and folder lists, the repository reloads, and calls from the
 * scanner log an analytics action.
 */
package app.filedata

import android.content.Context
import app.fileutil.FileUtil
import app.bridge2.ErrorLogger
import app.analytics.AnalyticsTracker
import app.listener.ProgressListener
import app.pack.MonotonicClock
import app.scan.ScanHelpers
import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import app.enums.DocumentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createNewAiDocumentCoroutine(context: Context, destinationFolder: AiFolder, documentName: String, repository: FileDataRepo,
                                          srcList: List<AiFile>, progressListener: ProgressListener?, newUser: Boolean, from_scanner: Boolean): AiDocument {
    // The stored newUser flag is 1 when isOsCheckPassed returns true and 0 otherwise, whatever the
    // newUser parameter holds.
    val newUserInt = if (AppSettings.provider.getInstance(context).isOsCheckPassed()) 1 else 0
    // Timestamps stay unique and strictly increasing
    var time = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTime
    if (time > lastTime) {
        MonotonicClock.lastTime = time
    } else {
        time = lastTime + 1
        MonotonicClock.lastTime = time
    }
    val newDocument = AiDocument(
        documentId = 0, dirPath = destinationFolder.path, fileName = time.toString(), displayName = documentName,
        createTime = time, editTime = time, pinnedTime = null, newUser = newUserInt, shared = 0,
        documentType = ScanHelpers.toTypeKey(DocumentType.TYPE_CREATE_NEW), fromCamera = false
    )

    newDocument.pdfPageSizeType = AppSettings.provider.getInstance(context).getPdfPageSize()
    newDocument.pdfPageOrientationType = AppSettings.provider.getInstance(context).getPdfPageOrientation()

    FileUtil.createDirectory(newDocument.getFullPath(context))

    withContext(Dispatchers.IO) {
        // The newUser parameter is passed as skipSave, so when it is true the copied pages keep
        // their exampleTag and scanTag, and when it is false both are reset to 0.
        copyAiFileToAiDocumentCoroutine(srcList, progressListener, context, repository, newDocument, newUser)
    }

    try {
        newDocument.documentId = repository.documentDao.insert(newDocument)
    } catch (ex: Throwable) {
        ErrorLogger.logError("jerdg3g", ex)
    }
    repository.aiDocuments.add(newDocument)
    destinationFolder.aiDocumentList.add(newDocument)

    repository.refreshFromDatabase()

    if (from_scanner) {
        if (AppSettings.provider.getInstance(context).isOsCheckPassed()) {
            AnalyticsTracker.logAction("rate_export", "new_create")
        } else {
            AnalyticsTracker.logAction("rate_export", "old_create")
        }
    }

    return newDocument
}
