/*
 * Walks the folder, document and page lists and replaces each non-empty display name that
 * validateFileName does not accept with its sanitized form, saving each change through the
 * matching DAO. Any thrown error ends the whole pass and is only logged.
 */
package app.filedata

import app.bridge2.ErrorLogger
import app.fileutil.FileUtil

internal suspend fun FileDataRepo.retrofitFileName() {
    try {
        // Starts at 1, so the first folder in the list is never checked.
        var i = 1
        while (i < aiFolders.size) {
            if (aiFolders[i].displayName.isNotEmpty()) {
                val name = aiFolders[i].displayName
                // Only a result of 1 leaves the name as it is.
                if (FileUtil.validateFileName(name) != 1) {
                    aiFolders[i].displayName = FileUtil.sanitizeFileName(name)
                    folderDao.update(aiFolders[i])
                }
            }
            i++
        }
        
        i = 0
        while (i < aiDocuments.size) {
            if (aiDocuments[i].displayName.isNotEmpty()) {
                val name = aiDocuments[i].displayName
                if (FileUtil.validateFileName(name) != 1) {
                    aiDocuments[i].displayName = FileUtil.sanitizeFileName(name)
                    documentDao.insert(aiDocuments[i])
                }
            }
            i++
        }
        
        i = 0
        while (i < aiFiles.size) {
            if (aiFiles[i].displayName.isNotEmpty()) {
                val name = aiFiles[i].displayName
                if (FileUtil.validateFileName(name) != 1) {
                    aiFiles[i].displayName = FileUtil.sanitizeFileName(name)
                    fileDao.update(aiFiles[i])
                }
            }
            i++
        }
    } catch (e: Throwable) {
        ErrorLogger.log("shbeexcvbeth", e)
    }
}
