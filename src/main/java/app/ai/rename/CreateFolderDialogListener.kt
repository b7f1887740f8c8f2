/*
 * Creates a folder under the host's current folder once a name is entered, then reloads the list
 * and refreshes shared AI data. All of this runs in a Main-dispatcher coroutine on the host's
 * activity.
 */
package app.ai.rename

import app.ai.AppConfig
import app.ai.dialog.NewScanDialog
import app.dialog2.BaseActivity
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreateFolderDialogListener(
    val activity: BaseActivity,
    val view: AiFolderListViewInterface
) : NewScanDialog.NewScanNameListener {
    override fun onNameEntered(name: String) {
        // Nothing runs when the host has no activity. Inside the coroutine, the stored activity
        // serves the repository calls.
        view.getBaseActivity()?.launch(Dispatchers.Main) {
            FileDataRepo.getInstance(activity).createAiFolder(
                activity, name, view.getCurrentFolder(activity)
            )
            view.openDocument(activity)
            AppConfig.getInstance().refreshAiData()
        }
    }
}
