package app.filedata

import app.bridge2.ErrorLogger
import ai.folder.AiDocument

internal suspend fun FileDataRepo.updateAiDocumentSharedTag(aiDocument: AiDocument, targetQuality: AiDocument) {
    try {
        // Only editTime is copied. If the update fails, the in-memory change stays.
        aiDocument.editTime = targetQuality.editTime
        documentDao.update(aiDocument)
    } catch (e: Throwable) {
        ErrorLogger.log("fdr2iad", e)
    }
}
