package operations

import ai.folder.AiFolder
import app.filedata.FileDataRepo
import app.ai.dialog.NewScanDialog.NewScanNameListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity

/**
 * The new-folder name of the move-folder screen: creates the folder inside [folder], then makes it
 * the shown destination.
 */
class ConfirmMoveFolderAction(
    private val activity: MoveFolderActivity,
    private val folder: AiFolder,
) : NewScanNameListener {

    override fun onNameEntered(name: String) {
        activity.launch(Dispatchers.Main) {
            val newFolder = FileDataRepo.getInstance(activity).createAiFolder(activity, name, folder)
            activity.folderStack.add(newFolder)
            activity.refresh()
        }
    }
}
