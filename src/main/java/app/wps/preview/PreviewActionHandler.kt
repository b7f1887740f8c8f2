/*
 * A one-argument callback for the preview activity that ignores p1. Type 0 shares the open file
 * and hides the edit bar. Any other type refreshes the title and returns the file's path as the
 * activity result.
 */
package app.wps.preview

import android.app.Activity
import app.analytics.AnalyticsTracker
import files.process.ProcessFileUtil
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class PreviewActionHandler(
    val activity: WPSPreviewDrateTroActivity,
    // 0: share the current file, otherwise: show the new file name and return its path as result
    val type: Int
)  : (Any) -> Any{
    override fun invoke(p1: Any): Any {
       when(type){
            0 -> {
                AnalyticsTracker.logAction("files_readpage", "read_share_click_word")
                AnalyticsTracker.logAction("share", "share_click_from_wordread")
                activity.fileModel?.let{
                    ProcessFileUtil.shareFiles(activity, arrayListOf(it.getFile()))
                }
                // The edit bar is hidden even when there is no file model to share.
                activity.pageController?.hideEditBar()
            }
            else -> {
                activity.renameView.value.setText(activity.fileModel?.fileName)
                val intent = activity.resultIntent
                // new_path is empty when no file model is set, but RESULT_OK is set all the same.
                intent.putExtra("new_path", activity.fileModel?.filePath ?: "")
                activity.setResult(Activity.RESULT_OK, intent)
            }
        }
       return Unit
    }
}
