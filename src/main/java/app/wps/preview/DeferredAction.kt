/*
 * A no-argument callback that runs one of four actions chosen by type, casting p1 and p2 to the
 * classes that action needs. Arguments of the wrong class fail their cast. Only type 1 returns a
 * value: the first match of the regex in the string, or null. The other types return Unit.
 */
package app.wps.preview

import android.view.View
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import app.reader.tasks.ResetPdfInnerJob

class DeferredAction(
    // selects the action; p1 and p2 are its arguments
    val type: Int,
    val p1: Any?,
    val p2: Any?
)  : () -> Any?{
    override fun invoke(): Any? {
        when(type){
            0 ->{
                // Reports failure to onResult as (false, false), leaves restricted mode and shows
                // the save-failed toast.
                val onResult = p1 as (Boolean, Boolean) -> Unit
                val activity = p2 as WPSPreviewDrateTroActivity
                onResult(false, false)
                activity.restrictedMode = false
                showToast(activity, activity.getString(R.string.wd_save_word_failed))
            }
            1 ->{
                return (p1 as Regex).find(p2 as String, 0)
            }
            2 ->{
                 val activity = p1 as PDFReaderActivity
                 val onResult = p2 as (Boolean)->Unit
                 // Launches ResetPdfInnerJob, which is given onResult, in the reader activity's
                 // coroutine scope.
                 activity.launch(block = ResetPdfInnerJob(activity, onResult))
            }
            else -> {
                val llHandleSwipe = (p1 as BaseEraseActivity).llHandleSwipe
                llHandleSwipe?.setVisibility(View.GONE)
                val result = p2 as () -> Unit
                result()
            }
        }
        return Unit
    }
}
