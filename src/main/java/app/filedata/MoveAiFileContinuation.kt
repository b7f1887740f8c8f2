/*
 * Moves pages into a document by copying them, then deleting each original from the document its
 * directory path resolves to. A page whose source document is not found is copied but kept.
 */
package app.filedata

import android.content.Context
import ai.folder.AiDocument
import ai.folder.AiFile

suspend fun FileDataRepo.moveAiFileToAiDocument(
    context: Context, destDoc: AiDocument, list: ArrayList<AiFile>
) {
    copyAiFileToAiDocumentCoroutine(list, null, context, this, destDoc, true)
    
    for (file in list) {
        val sourceDoc = findAiDocumentByPath(file.dirPath)
        if (sourceDoc != null) {
            deleteAiDocumentFiles(context, sourceDoc, arrayListOf(file), true)
        }
    }
}
