/*
 * Copies each source page into a destination document, giving each copy a timestamp file name, a
 * copy of its directory on disk, a DAO insert and a place in both the document's and the
 * repository's in-memory lists. Progress is reported before each copy, and the repository reloads
 * from the database once, after the loop.
 */
package app.filedata

import android.content.Context
import app.fileutil.FileUtil
import app.bridge2.ErrorLogger
import app.listener.ProgressListener
import app.pack.MonotonicClock
import ai.folder.AiDocument
import ai.folder.AiFile

suspend fun copyAiFileToAiDocumentCoroutine(srcList: List<AiFile>, progressListener: ProgressListener?, context: Context, repository: FileDataRepo, destination: AiDocument,
                                             skipSave: Boolean) {
    for ((index, srcFile) in srcList.withIndex()) {
        progressListener?.onProgress(index + 1, srcList.size)

        // Timestamps stay unique and strictly increasing
        var time = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        if (time > lastTime) {
            MonotonicClock.lastTime = time
        } else {
            // If the clock has not advanced, for example now 1000 with lastTime 1000, the copy is
            // named 1001.
            time = lastTime + 1
            MonotonicClock.lastTime = time
        }
        val newFile = srcFile.copy()
        newFile.id = 0
        newFile.dirPath = destination.getRelativePath()
        newFile.fileName = time.toString()
        newFile.lastEditTime = time
        // This is read before the add below, so copies follow the existing pages: with 3 pages,
        // the next copies get 3, 4 and so on.
        newFile.pageOrder = destination.fileList.size
        newFile.exampleTag = if (skipSave) srcFile.exampleTag else 0
        newFile.scanTag = if (skipSave) srcFile.scanTag else 0

        val srcName = srcFile.getDirectory(context)
        val destName = newFile.getDirectory(context)
        FileUtil.copyPath(srcName, destName)

        try {
            // If the insert throws, the copy keeps id 0 but is still added to both lists.
            newFile.id = repository.fileDao.insert(newFile)
        } catch (ex: Throwable) {
            ErrorLogger.logError("zbvehrbwgh", ex)
        }

        destination.fileList.add(newFile)
        repository.aiFiles.add(newFile)
    }

    repository.refreshFromDatabase()
}
