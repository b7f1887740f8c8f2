/*
 * Duplicates a folder under a destination folder. A new record gets a timestamp name and no pin
 * time, and its directory is created. The source's documents go to copyAiDocumentsToFolder with
 * skip-save set, on the IO dispatcher. The source folder's disk contents are then copied, and the
 * record is inserted and linked into the destination's and the repository's lists. The return
 * value is what the repository list's add reports.
 */
package app.filedata

import android.content.Context
import app.fileutil.FileUtil
import app.bridge2.ErrorLogger
import app.pack.MonotonicClock
import ai.folder.AiFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun copyAiFolderToAiFolderCoroutine(folder: AiFolder, context: Context, repository: FileDataRepo, dst: AiFolder): Boolean {
    // Timestamps stay unique and strictly increasing
    var time = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTime
    if (time > lastTime) {
        MonotonicClock.lastTime = time
    } else {
        time = lastTime + 1
        MonotonicClock.lastTime = time
    }
    // All fields start as the source's, and id, path, name, edit time and pin are replaced below,
    // so createTime stays the source's.
    val newFolder = AiFolder(folder.id, folder.dirPath, folder.fileName, folder.displayName, folder.createTime, folder.lastEditTime,
        folder.pinnedTime)
    newFolder.id = 0
    newFolder.dirPath = dst.path
    newFolder.fileName = time.toString()
    newFolder.lastEditTime = time
    newFolder.pinnedTime = null

    FileUtil.createDirectory(newFolder.getFullPath(context))

    val srcList = folder.aiDocumentList
    val isSkipSave = true
    withContext(Dispatchers.IO) {
        copyAiDocumentsToFolder(srcList, isSkipSave, context, repository, newFolder)
    }

    val srcPath = folder.getFullPath(context)
    val dstPath = newFolder.getFullPath(context)
    FileUtil.copyPath(srcPath, dstPath)

    try {
        newFolder.id = repository.folderDao.insert(newFolder)
    } catch (ex: Throwable) {
        ErrorLogger.logError("asfwxswgh", ex)
    }

    dst.aiFolderList.add(newFolder)
    val isSuccess = repository.aiFolders.add(newFolder)
    return isSuccess
}
