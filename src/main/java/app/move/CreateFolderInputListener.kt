/*
 * Handles a name typed in the new-folder dialog. It creates a folder with that name inside the
 * given folder and pushes it onto the activity's folder stack, so it becomes the destination a
 * later move peeks at. It then refreshes the folder list and the shared data.
 */
package app.move

import app.analytics.AnalyticsTracker
import data.DataProvider
import app.ai.dialog.NewScanDialog.NewScanNameListener
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.folder.AiFolder
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity

internal class CreateFolderInputListener(
    private val activity: MoveDocActivity,
    private val folder: AiFolder,
) : NewScanNameListener {

    override fun onNameEntered(name: String) {
        activity.launch(Dispatchers.Main) {
            val newFolder = FileDataRepo.getInstance(activity).createAiFolder(activity, name, folder)
            activity.run {
                folderStack.add(newFolder)
                refreshFolders()
                DataProvider.getInstance().refresh()
                AnalyticsTracker.logAction("move", "moveto_create")
            }
        }
    }
}
