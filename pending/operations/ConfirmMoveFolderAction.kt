package operations

import ai.folder.AiFolder
import app.ai.dialog.NewScanDialog.NewScanNameListener
import app.filedata.FileDataRepo
import data.DataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity

/**
 * Creates a folder with the entered name inside [folder] on the move-folder screen, then makes it
 * the folder the moved folder goes into.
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
            DataProvider.getInstance().refresh()
        }
    }
}
