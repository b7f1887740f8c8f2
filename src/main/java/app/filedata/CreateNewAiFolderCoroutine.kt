/*
 * Creates a subfolder inside the current folder, named by a unique timestamp with the given name
 * as its display name, and returns it.
 */
package app.filedata

import android.content.Context
import app.bridge2.ErrorLogger
import app.pack.MonotonicClock
import ai.folder.AiFolder
import java.io.File

suspend fun createNewAiFolderCoroutine(currentFolder: AiFolder, name: String, context: Context, repository: FileDataRepo): AiFolder {
    // Timestamps stay unique and strictly increasing
    var time = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTime
    if (time > lastTime) {
        MonotonicClock.lastTime = time
    } else {
        time = lastTime + 1
        MonotonicClock.lastTime = time
    }
    val newFolder = AiFolder(
        0, currentFolder.path,
        time.toString(), name, time, time, null
    )

    val path = newFolder.getFullPath(context)
    val isSuccess = File(path).mkdir()
    // Only when mkdir succeeds is the folder linked, inserted and listed. Otherwise the returned
    // folder keeps id 0 and is recorded nowhere, and mkdir fails if the directory already exists
    // or its parent is missing.
    if (isSuccess) {
        currentFolder.aiFolderList.add(newFolder)
        try {
            newFolder.id = repository.folderDao.insert(newFolder)
        } catch (ex: Throwable) {
            ErrorLogger.logError("gntrtwgh", ex)
        }
        repository.aiFolders.add(newFolder)
    }
    return newFolder
}
