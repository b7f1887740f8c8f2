package app.filedata

import ai.folder.AiDocument
import android.content.Context
import app.ai.AiDocumentStore
import kotlinx.coroutines.CoroutineScope

/**
 * The end of a batch edit, run on the IO dispatcher: every page of [edited] is written back, then
 * [document] gets a new edit time. With [clearStore] the store's working document is cleared
 * afterwards.
 */
class BatchTask(
    private val document: AiDocument,
    private val edited: AiDocument,
    private val clearStore: Boolean,
    private val context: Context,
    private val repo: FileDataRepo,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (page in edited.fileList) {
            repo.updateAiFile(page)
        }
        repo.updateAiDocument(document)
        if (clearStore) {
            AiDocumentStore.getInstance(context).clearDocument(context)
        }
    }
}
