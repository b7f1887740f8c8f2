/*
 * Deletes the given AI documents through the file repository, clears the app config settings and
 * reloads the activity's document list, even when no folder matches.
 */
package fenbevo

import app.ai.AppConfig
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.main.tools.erase.FenbeVoActivity
import app.filedata.FileDataRepo

suspend fun deleteAiDocumentCoroutine(
    activity: FenbeVoActivity,
    list: ArrayList<AiDocument>
) {

    // The list must not be empty, since first() throws on an empty list, and only the first item's
    // dirPath picks the folder.
    val repository =
        FileDataRepo.StorageRepositoryCompanion.getInstance(activity)
            .findAiFolderByPath(
                list.first().dirPath
            )

    // ===== xóa dữ liệu trong repository =====
    if (repository != null) {

        FileDataRepo.StorageRepositoryCompanion.getInstance(activity)
            .deleteAiDocuments(activity, repository, list)

        AppConfig.instance.getSettings().clear()
    }

    AppConfig.instance.getSettings().clear()

    // ===== reload UI =====
    activity.reloadDocuments()
}
