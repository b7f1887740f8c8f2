package search

import ai.folder.AiDocument
import app.ai.AppConfig
import app.filedata.FileDataRepo
import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

/**
 * Deletes the given documents from their folders (the root folder when their folder is not
 * found), then announces the change and runs the search again.
 */
class DeleteDocumentsCoroutine(
    private val activity: SearchActivity,
    private val documents: List<AiDocument>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = FileDataRepo.getInstance(activity)
        for (document in documents) {
            val parent = repo.findAiFolderByPath(document.dirPath) ?: repo.rootFolder
            repo.deleteAiDocuments(activity, parent, listOf(document))
        }
        AppConfig.getInstance().refreshAiData()
        activity.search(true)
    }
}
