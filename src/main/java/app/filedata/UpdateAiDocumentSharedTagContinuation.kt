package app.filedata

import app.bridge2.ErrorLogger
import ai.folder.AiDocument
import kotlinx.coroutines.CoroutineScope

internal suspend fun FileDataRepo.updateAiDocumentSharedTag(aiDocument: AiDocument, targetQuality: AiDocument) {
    try {
        // Only editTime is copied. If the update fails, the in-memory change stays.
        aiDocument.editTime = targetQuality.editTime
        documentDao.update(aiDocument)
    } catch (e: Throwable) {
        ErrorLogger.log("fdr2iad", e)
    }
}

/**
 * The launch block the share screen starts on IO: runs updateAiDocumentSharedTag for the stored
 * document with the shared one's values.
 */
class UpdateAiDocumentSharedTagContinuation(
    private val aiDocument: AiDocument,
    private val targetQuality: AiDocument,
    private val repo: FileDataRepo
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repo.updateAiDocumentSharedTag(aiDocument, targetQuality)
    }
}
