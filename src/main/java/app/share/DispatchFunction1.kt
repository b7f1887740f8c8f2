/*
 * Runs one of three click actions chosen by kind, using a target and argument fixed at
 * construction; the invoke parameter is ignored. Kind 0 shares to the gallery under
 * SharePDFHelper's share limit, kind 1 shows or reads a page's text, and any other kind passes the
 * chosen app to the share dialog's callback.
 */
package app.share

import app.share.ShareAppInfo
import app.dialog7.ShareTargetAdapter
import app.presenter.SelectedPhotoAdapter
import ai.folder.AiFile
import ocr.BaseOcrActivity

/**
 * target and argument are cast only when invoked, so a pair that does not match its kind throws
 * ClassCastException at that point.
 */
class DispatchFunction1(val kind: Int, val target: Any, val argument: Any?) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> (target as SharePDFHelper).run { runWithShareLimit(argument as List<AiFile>) { gallery() } }
            1 -> (target as SelectedPhotoAdapter).run {
                (argument as AiFile).let {
                    host.selectedFile = it
                    // A page that already holds its text shows it (as startOcrFor's skip does);
                    // only a page without one is read.
                    if (it.ocrResult?.detectText != null) {
                        host.cancelled = false
                        host.onOcrResultReceived(null)
                    } else BaseOcrActivity.startOcrFor(
                        this.host, it
                    )
                }
            }
            else -> (target as ShareTargetAdapter).run {
                val shareAppInfo = argument as ShareAppInfo
                shareDialog.dismiss()
                shareDialog.shareCallback.onAppSelected(shareAppInfo)
            }
        }
    }
}
