/*
 * Saves the given pages with one updateAll call on the file DAO.
 */
package app.filedata

import ai.folder.AiFile

suspend fun FileDataRepo.updateAiFilePageOrder(aiFiles: List<AiFile>) {
    fileDao.updateAll(aiFiles)
}
