/*
 * Moves documents into a folder by copying them on the IO dispatcher, then deleting each original
 * from the folder its directory path resolves to. A document whose source folder is not found is
 * copied but not deleted.
 */
package app.filedata

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.folder.AiDocument
import ai.folder.AiFolder
import android.content.Context

suspend fun FileDataRepo.moveAiDocumentToAiFolder(
    context: Context, destFolder: AiFolder, list: ArrayList<AiDocument>
) {
    withContext(Dispatchers.IO) {
        copyAiDocumentsToFolder(list, true, context, this@moveAiDocumentToAiFolder, destFolder)
    }
    
    for (doc in list) {
        val sourceFolder = findAiFolderByPath(doc.dirPath)
        if (sourceFolder != null) {
            deleteAiDocuments(context, sourceFolder, arrayListOf(doc))
        }
    }
}
