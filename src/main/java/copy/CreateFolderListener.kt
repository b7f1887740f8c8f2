package copy

import ai.folder.AiFolder
import app.ai.dialog.NewScanDialog.NewScanNameListener
import app.analytics.AnalyticsTracker
import app.filedata.FileDataRepo
import data.DataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyDocActivity

/**
 * Creates a folder with the entered name inside [folder] on the copy screen, then makes it the
 * folder the documents are copied to.
 */
class CreateFolderListener(
    private val activity: CopyDocActivity,
    private val folder: AiFolder,
) : NewScanNameListener {

    override fun onNameEntered(name: String) {
        activity.launch(Dispatchers.Main) {
            val newFolder = FileDataRepo.getInstance(activity).createAiFolder(activity, name, folder)
            activity.folderStack.add(newFolder)
            activity.refreshList()
            DataProvider.getInstance().refresh()
            AnalyticsTracker.logAction("copy", "copyto_create")
        }
    }
}
