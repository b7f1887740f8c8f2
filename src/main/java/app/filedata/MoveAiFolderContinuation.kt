/*
 * Copies a folder into a destination on the IO dispatcher. It then calls moveAiFolder with the
 * folder found at the destination's path and the destination, and returns right after the copy
 * when no folder is found.
 */
package app.filedata

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiFolder

internal suspend fun FileDataRepo.moveAiFolderToAiFolder(
    context: Context,
    destFolder: AiFolder,
    sourceFolder: AiFolder
) {
    withContext(Dispatchers.IO) {
        copyAiFolderToAiFolderCoroutine(sourceFolder, context, this@moveAiFolderToAiFolder, destFolder)
    }
    val targetFolder = findAiFolderByPath(destFolder.dirPath) ?: return
    moveAiFolder(context, targetFolder, destFolder)
}
