/*
 * Removes pages from a document. Matching pages are filtered out of the document's and the
 * repository's lists by id, their rows and directories are deleted, the remaining pages are
 * renumbered, and the document is saved with a fresh edit time. A null or empty list returns at
 * once.
 */
package app.filedata

import android.content.Context
import app.bridge2.ErrorLogger
import app.fileutil.FileUtil
import app.pack.MonotonicClock
import ai.folder.AiDocument
import ai.folder.AiFile
import java.io.File

suspend fun deleteAiFileCoroutine(deletes: ArrayList<AiFile>?, document: AiDocument, repository: FileDataRepo, context: Context, isSkipSave: Boolean) {
    if (deletes.isNullOrEmpty())
        return

    document.fileList = ArrayList(document.fileList.filter { aiFile ->
        deletes.none { it.id == aiFile.id }
    })

    // Timestamps stay unique and strictly increasing
    var time = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTime
    if (time > lastTime) {
        MonotonicClock.lastTime = time
    } else {
        time = lastTime + 1
        MonotonicClock.lastTime = time
    }
    document.lastEditTime = time

    repository.aiFiles = ArrayList(repository.aiFiles.filter { aiFile ->
        deletes.none { it.id == aiFile.id }
    })

    val dao = repository.fileDao
    for (file in deletes) {
        dao.deleteById(file.id)
        val deleteDir = File(file.getDirectory(context))
        FileUtil.deleteRecursively(deleteDir)
    }

    val updates = ArrayList<AiFile>()
    val sortedFiles = document.getFileListSorted()
    // Only pages whose pageOrder differs from their sorted position are rewritten: remaining
    // orders 0, 2, 3 become 0, 1, 2, and only the last two are saved.
    for (i in sortedFiles.indices) {
        if (i != sortedFiles[i].pageOrder) {
            sortedFiles[i].pageOrder = i
            updates.add(sortedFiles[i])
        }
    }
    try {
        dao.insertAll(updates)
    } catch (ex: Throwable) {
        ErrorLogger.logError("ujyuafggr", ex)
    }

    repository.updateAiDocument(document)

    if (!isSkipSave)
        repository.refreshFromDatabase()
}
