/*
 * Deletes a folder. It first passes each subfolder to moveAiFolder and deletes the folder's
 * documents. It then removes the folder from its parent's list and from the repository's folder
 * list, matching by id. Finally, on the IO dispatcher, it deletes the database row and the
 * folder's directory and reloads from the database.
 */
package app.filedata

import android.content.Context
import app.bridge2.ErrorLogger
import app.fileutil.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiFolder

suspend fun FileDataRepo.deleteAiFolder(context: Context, parent: AiFolder, folder: AiFolder) {
    val childrenList = folder.aiFolderList
    childrenList.size.coerceAtMost(childrenList.size).let { limit ->
        for (i in 0 until limit) {
            // The limit is read before the loop, so this check stops it early if the calls shrink
            // the child list.
            if (i >= childrenList.size) break
            moveAiFolder(context, folder, childrenList[i])
        }
    }

    deleteAiDocuments(context, folder, folder.aiDocumentList)
    
    val parentChildren = parent.aiFolderList
    parentChildren.size.let { limit ->
        for (i in 0 until limit) {
            // Only the first entry with a matching id is removed.
            if (parentChildren[i].id == folder.id) {
                parentChildren.removeAt(i)
                break
            }
        }
    }
    
    aiFolders.size.let { limit ->
        for (i in 0 until limit) {
            if (i >= aiFolders.size) break
            if (aiFolders[i].id == folder.id) {
                aiFolders.removeAt(i)
                break
            }
        }
    }
    
    // The row delete is awaited before the reload, and a failure is only logged.
    withContext(Dispatchers.IO) {
        try {
            folderDao.deleteById(folder.id)
        } catch (e: Throwable) {
            ErrorLogger.log("hjherhxz", e)
        }
    
        val targetDir = java.io.File(folder.getFullPath(context))
        FileUtil.deleteRecursively(targetDir)
    
        refreshFromDatabase()
    }
}
