/*
 * Deletes the confirmed documents through FileDataRepo in a Main-dispatcher coroutine on the
 * host's activity. It then refreshes shared AI data, clears loading with scroll-to-top, and
 * reloads the list.
 */
package app.ai.rename

import ai.folder.AiDocument
import app.ai.AppConfig
import app.dialog.DeleteConfirmDialog
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteDocumentConfirmListener(
    val view: AiFolderListViewInterface,
    val documents: List<AiDocument>
) : DeleteConfirmDialog.ConfirmListener {
    override fun onConfirm() {
        view.getBaseActivity()?.launch(Dispatchers.Main) {
            val activity = view.getBaseActivity()
            if (activity != null) {
                val parent = FileDataRepo.getInstance(activity)
                    .findAiFolderByPath(documents.first().dirPath)
                if (parent != null) {
                    FileDataRepo.getInstance(activity).deleteAiDocuments(activity, parent, documents)
                }
                // The refresh, loading reset and reload run even when the lookup found nothing to
                // delete from.
                AppConfig.getInstance().refreshAiData()
                view.setLoading(false, true)
                view.openDocument(activity)
            }
        }
    }
}
