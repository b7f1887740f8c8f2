/*
 * Passes the name typed in the new-document dialog to moveToNewAiDocument, together with the
 * folder given at construction. The call is launched on the main dispatcher in the activity's
 * scope.
 */
package app.move

import app.ai.dialog.NewDocumentDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.folder.AiFolder
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFileActivity

class NewDocNameListener(private val activity: MoveFileActivity, private val folder: AiFolder) :
    NewDocumentDialog.NewDocumentNameListener {

    override fun onNameEntered(name: String) {
        activity.launch(Dispatchers.Main) {
            moveToNewAiDocument(activity, folder, name)
        }
    }
}
