/*
 * Callback run with a document and one of its files that opens the save-as-text dialog for the
 * given text. It derives a source label from ocrMode and, for some modes, from MiscUtils.lastState
 * or extra "f". It then stores the title, text, document and file on the activity's share helper
 * before building the dialog with that helper.
 */
package ocr

import app.fragment.SaveTextDialog
import app.misc.MiscUtils
import ai.folder.AiDocument
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

class SaveTextAction(
    private val activity: OCRActivity,
    private val text: String
) : (AiDocument, AiFile) -> Unit {
    override fun invoke(doc: AiDocument, file: AiFile) {

        // Example: mode 4 with extra "f" absent uses the default true and gives "image_details";
        // mode 1 with lastState 7 gives "tools_rcgntext".
        val source = when (activity.ocrMode) {
            1 -> if (MiscUtils.lastState == 7) "tools_rcgntext" else "camera"
            2 -> "camera"
            3 -> "filter"
            4 -> { if (activity.intent.getBooleanExtra("f", true)) "image_details" else "tools_sharetxt" }
            5 -> "result"
            else -> if (MiscUtils.lastState != 7) "camera" else "tools_rcgntext"
        }

        val namePart = doc.displayName
        val partName = file.displayName

        // The file's name wins unless empty: a file named "" in document "Scan" gives the title
        // "Scan.txt".
        val baseName = if (partName.isEmpty()) namePart else partName

        with(activity.getShareHelper()) {
            pendingTitle = baseName + ".txt"
            pendingText = this@SaveTextAction.text
            currentDocument = doc
            currentDocuments = arrayListOf(file)

            // Inside with, this is the share helper, so the dialog gets the helper's activity and
            // the helper itself, plus this action's activity.
            val dialog = SaveTextDialog(
                this.activity,
                doc.createTime,
                baseName,
                this,
                this@SaveTextAction.activity,
                source
            )
            dialog.setUpDialog()
            dialog.show()
        }
    }
}
