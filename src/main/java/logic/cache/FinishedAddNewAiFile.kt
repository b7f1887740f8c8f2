/*
 * Looks up an AI document by id and adds it through the repo together with the store's current
 * document. It then resets the import settings and marks them imported. If either document is
 * null, nothing changes.
 */
package logic.cache

import android.app.Activity
import app.ai.AiDocumentStore
import app.ai.AppConfig
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun finishedAddNewAiFile(activity: Activity, id: Long) {
    val repoProvider = FileDataRepo.instanceProvider
    val document = repoProvider.getInstance(activity).findAiDocumentById(id)
    val store = AiDocumentStore.storeFactory.getStore(activity)
    val currentDocument = store.currentDocument
    if (document != null && currentDocument != null) {
        val repo = repoProvider.getInstance(activity)
        // Only the add runs on IO, and the lookup runs on the caller's dispatcher.
        withContext(Dispatchers.IO) {
            repo.addAiDocument(document, currentDocument, true, activity)
        }
        val importSettings = AppConfig.importSettings
        // The reset comes first, so the imported flag set next is not cleared.
        importSettings.getSettings().reset()
        importSettings.getSettings().setIsImported(true)
    }
}
