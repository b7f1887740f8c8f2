package move

import ai.folder.AiFolder
import android.app.Activity
import app.ai.dialog.NewDocumentDialog.NewDocumentNameListener
import data.DataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyFileActivity

/**
 * Makes a new document under the entered name in [folder] from copies of the pages picked for
 * [activity]'s copy screen, then closes that screen with RESULT_OK.
 */
class MoveListener(
    private val activity: CopyFileActivity,
    private val folder: AiFolder,
) : NewDocumentNameListener {

    override fun onNameEntered(name: String) {
        activity.launch(Dispatchers.Main) {
            activity.fileDataRepo.createAiDocument(activity, folder, activity.selectedFiles, name)
            DataProvider.getInstance().refresh()
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
