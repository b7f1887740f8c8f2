package app.move

import ai.folder.AiFolder
import app.ai.AppConfig
import app.filedata.FileDataRepo
import app.filedata.deleteAiFolder
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

/**
 * Deletes a folder found by the search (through the folder at its dirPath, or the root), then
 * searches again so the result list drops it.
 */
class CleanupJob(private val activity: SearchActivity, private val folder: AiFolder) {
    suspend fun run() {
        val repo = FileDataRepo.getInstance(activity)
        val parent = repo.findAiFolderByPath(folder.dirPath) ?: repo.rootFolder
        repo.deleteAiFolder(activity, parent, folder)
        AppConfig.getInstance().refreshAiData()
        activity.search(true)
    }
}
