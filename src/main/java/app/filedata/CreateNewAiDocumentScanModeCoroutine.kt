/*
 * Moves a scanned document into a destination folder as a new document with the given type and
 * returns it. The copy keeps the source's name, timestamps, shared flag and PDF settings. Its
 * pages are copied with scanTag 1 and renumbered, the source directory is transferred with
 * erasure, and the document and its pages are inserted through the DAOs. Finally it joins the
 * repository and folder lists, the AiDocumentStore instance's document is cleared, and the
 * repository reloads.
 */
package app.filedata

import android.content.Context
import app.fileutil.FileUtil
import app.bridge2.ErrorLogger
import app.scan.ScanHelpers
import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import app.ai.AiDocumentStore
import app.enums.DocumentType

suspend fun createNewAiDocumentScanModeCoroutine(context: Context, srcDocument: AiDocument, destinationFolder: AiFolder, documentType: DocumentType,
                                                  repository: FileDataRepo): AiDocument {
    // This is true if isOsCheckPassed returns true or the source already has newUser 1.
    val newUser = AppSettings.provider.getInstance(context).isOsCheckPassed() || srcDocument.newUser == 1
    val newDocument = AiDocument(
        documentId = 0, dirPath = destinationFolder.path, fileName = srcDocument.createTime.toString(),
        displayName = srcDocument.displayName, createTime = srcDocument.createTime, editTime = srcDocument.editTime,
        pinnedTime = null, newUser = if (newUser) 1 else 0, shared = srcDocument.shared,
        documentType = ScanHelpers.toTypeKey(documentType), fromCamera = false
    )

    newDocument.pdfPageSizeType = srcDocument.pdfPageSizeType
    newDocument.pdfPageOrientationType = srcDocument.pdfPageOrientationType

    val newFileList = ArrayList<AiFile>(srcDocument.fileList.size)
    for (fileData in srcDocument.fileList) {
        val newFile = fileData.copy()
        newFile.id = 0
        newFile.dirPath = newDocument.getRelativePath()
        newFile.scanTag = 1
        newFileList.add(newFile)
    }
    newDocument.fileList.addAll(newFileList)
    // Page orders follow list position, so three pages become 0, 1 and 2, whatever the source
    // values were.
    for (i in 0..<newDocument.fileList.size) {
        newDocument.fileList[i].pageOrder = i
    }

    val srcPath = srcDocument.getFullPath(context)
    val dstPath = newDocument.getFullPath(context)
    val isEraseSource = true
    FileUtil.transferPath(srcPath, dstPath, isEraseSource)

    try {
        newDocument.documentId = repository.documentDao.insert(newDocument)
        val insertedIds = repository.fileDao.insertAll(newDocument.fileList)
        // The ids from insertAll are matched to pages by position, and any beyond the list size
        // are skipped. If either insert throws, the pages keep id 0 but are still added below.
        for (i in insertedIds.indices) {
            if (i < 0 || i >= newFileList.size)
                continue
            newFileList[i].id = insertedIds[i]
        }
    } catch (ex: Throwable) {
        ErrorLogger.logError("rjwrthxs", ex)
    }

    repository.aiDocuments.add(newDocument)
    repository.aiFiles.addAll(newFileList)

    destinationFolder.aiDocumentList.add(newDocument)

    AiDocumentStore.storeFactory.getInstance(context).clearDocument(context)

    repository.refreshFromDatabase()

    return newDocument
}
