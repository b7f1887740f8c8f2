package app.fragment

import ai.folder.AiDocument
import ai.folder.AiFile
import app.share.BaseSubscriptionFragment
import app.share.ShareAppInfo
import app.share.SharePDFHelper

/**
 * The share sheet that [SharePDFHelper] opens when subscriptions are not offered: the same sheet
 * as [SharePdfPreviewBottomDialog], built from the same arguments, under the names that the share
 * actions read.
 */
class ShareFileDialog(
    activity: BaseSubscriptionFragment,
    documents: List<AiDocument>,
    files: ArrayList<AiFile>?,
    helper: SharePDFHelper,
    allowWatermark: Boolean,
    showDetails: Boolean,
    source: String
) : SharePdfPreviewBottomDialog(activity, documents, files, helper, allowWatermark, showDetails, source) {

    val helper: SharePDFHelper get() = shareState
    val shareHelper: SharePDFHelper get() = shareState
    val activity: BaseSubscriptionFragment get() = activity2
    val owner: BaseSubscriptionFragment get() = activity2
    val sourceTag: String get() = source

    /** The pages checked in the sheet. */
    val fileList: List<AiFile> get() = previewAdapter?.collectSelectedFiles() ?: emptyList()

    fun collectDocuments(): List<AiFile> = fileList

    /** The app to share to; none means the system's share sheet. */
    var shareText: ShareAppInfo? = null

    /** The wait shown while the subscription state is checked; none until a check starts. */
    var waitingDialog: app.ai.dialog.BaseDialogFragment? = null

    /** The files and app of a share that waits for that check. */
    var pendingFiles: List<AiFile> = emptyList()
    var pendingMode: ShareAppInfo? = null

    /** Goes on with a share that waited: [files] through [target]. */
    fun startShare(files: List<AiFile>, target: ShareAppInfo?) = shareFiles(files, target)

    /** Shares [files] through [target] and closes the sheet, as picking an app does. */
    fun shareFiles(files: List<AiFile>, target: ShareAppInfo?) {
        shareState.shareFiles(files, target)
        dismiss()
    }
}
