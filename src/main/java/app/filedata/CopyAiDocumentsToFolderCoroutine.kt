/*
 * Copies each source document into destination. For each one, a new AiDocument takes a time-stamp
 * name and copies the source's display name, times, PDF page settings, flags and JSON strings. Its
 * directory is created, its row inserted, and it is added to the folder's list and the
 * repository's cached list. Then the source's sorted pages are copied into it.
 * MonotonicClock.lastTime is shared state that is read and advanced once per document, so the
 * names stay unique across calls.
 */
package app.filedata

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.content.Context
import app.bridge2.ErrorLogger
import app.fileutil.FileUtil
import app.pack.MonotonicClock

/**
 * Copies documents with their pages, in page order, into destination, each under a new time-stamp
 * name; with skipSave the pages keep their tags (see copyAiFileToAiDocumentCoroutine).
 */
suspend fun copyAiDocumentsToFolder(
    srcList: List<AiDocument>,
    skipSave: Boolean,
    context: Context,
    repository: FileDataRepo,
    destination: AiFolder,
) {
    // The loop walks a copy of srcList, so adding to repository.aiDocuments below cannot disturb
    // it, even when srcList is that same list.
    for (srcDocument in ArrayList(srcList)) {
        // Names are strictly increasing time stamps, as for copied pages and folders.
        var time = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        if (time > lastTime) {
            MonotonicClock.lastTime = time
        } else {
            // A clock at or behind the last name moves one past it. With lastTime 1000 and now
            // 1000, the name is 1001 and lastTime becomes 1001.
            time = lastTime + 1
            MonotonicClock.lastTime = time
        }
        val newDocument = AiDocument(
            documentId = 0, dirPath = destination.path, fileName = time.toString(),
            displayName = srcDocument.displayName, createTime = srcDocument.createTime, editTime = time,
            pinnedTime = null, pdfPageSizeType = srcDocument.pdfPageSizeType,
            pdfPageOrientationType = srcDocument.pdfPageOrientationType, newUser = srcDocument.newUser,
            shared = srcDocument.shared, scanCreate = srcDocument.scanCreate, documentType = srcDocument.documentType,
        )
        newDocument.docInfoJsonString = srcDocument.docInfoJsonString
        newDocument.otherJson = srcDocument.otherJson
        FileUtil.createDirectory(newDocument.getFullPath(context))
        try {
            // If the insert fails, the error is logged and the document keeps id 0. It is still
            // listed and its pages are still copied.
            newDocument.documentId = repository.documentDao.insert(newDocument)
        } catch (ex: Throwable) {
            ErrorLogger.logError("cadtfd", ex)
        }
        destination.aiDocumentList.add(newDocument)
        repository.aiDocuments.add(newDocument)
        copyAiFileToAiDocumentCoroutine(srcDocument.getFileListSorted(), null, context, repository, newDocument, skipSave)
    }
}
