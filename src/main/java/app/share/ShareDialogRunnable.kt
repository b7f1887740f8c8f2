/*
 * Shows the share preview bottom sheet for the given documents and files, using
 * helper.getSourceTag() as the file name when none is given.
 */
package app.share

import app.fragment.SharePdfPreviewBottomDialog
import ai.folder.AiDocument
import ai.folder.AiFile

class ShareDialogRunnable(
    private val helper: SharePDFHelper,
    private val shareDocuments: List<AiDocument>,
    private val filePaths: ArrayList<AiFile>,
    private val useLegacyShare: Boolean,
    private val showOptions: Boolean,
    private val fileName: String
) : Runnable {

    override fun run() {
        // Only an empty string triggers the fallback; a blank name such as a single space is kept.
        val finalFileName = fileName.ifEmpty { helper.getSourceTag() }

        val dialog = SharePdfPreviewBottomDialog(
            helper.activity,
            shareDocuments,
            filePaths,
            helper,
            useLegacyShare,
            showOptions,
            finalFileName
        )

        dialog.initData()
        dialog.show()
    }
}
