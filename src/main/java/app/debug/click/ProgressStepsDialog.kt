/*
 * Bottom sheet that previews the progress step layout with fixed sample values. bindViews fills
 * three containers, extract, import and add, each holding its own file_progressbar and
 * txt_process_percentage. The same child IDs are therefore looked up inside each container rather
 * than across the whole dialog. The first two rows show a percentage and a scanning text; the
 * third shows the scanned_fm text.
 */
package app.debug.click

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.ui.click.AskFeedbackView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.view.FileProgressbar

class ProgressStepsDialog(val activity: Activity) :
    BaseAppBottomSheetDialog(activity, R.style.AppTheme_DialogBottomSheet),
    AskFeedbackView.FeedbackListener {
    override val layoutRes: Int
        get() = R.layout.dialog_layout_progress_step

    override fun prepareViews() {}
    override fun bindViews() {
        var stepView = findViewById<View>(R.id.v_main_container_extract)
        if (stepView != null) {
            val file_progressbar = stepView.findViewById<FileProgressbar>(R.id.file_progressbar)
            val txt_process_percentage = stepView.findViewById<AppCompatTextView>(R.id.txt_process_percentage)
            val progress = "8"
            val total = "100"
            // The percentage is progress times 100 divided by total, truncated: 8 * 100 / 100 = 8.
            val currentProgress = ((progress.toFloat() * 100f / total.toFloat()).toInt())
            file_progressbar.setProgress(currentProgress)
            var scanning = context.getString(R.string.scanning)
            // Only literal %1$s and %2$s are replaced with progress and total, here "8" and "100";
            // any other format specifier stays as written.
            scanning = scanning.replace("%1\$s", progress)
            scanning = scanning.replace("%2\$s", total)
            txt_process_percentage.text = scanning
        }
        // stepView is reused for each container, and a missing container just skips its row.
        stepView = findViewById(R.id.v_main_container_import)
        if (stepView != null) {
            val file_progressbar = stepView.findViewById<FileProgressbar>(R.id.file_progressbar)
            val txt_process_percentage = stepView.findViewById<AppCompatTextView>(R.id.txt_process_percentage)
            val progress = "70"
            val total = "100"
            // 70 * 100 / 100 = 70.
            val currentProgress = ((progress.toFloat() * 100f / total.toFloat()).toInt())
            file_progressbar.setProgress(currentProgress)
            var scanning = context.getString(R.string.scanning)
            scanning = scanning.replace("%1\$s", progress)
            scanning = scanning.replace("%2\$s", total)
            txt_process_percentage.text = scanning
        }
        stepView = findViewById(R.id.v_main_container_add)
        if (stepView != null) {
            val file_progressbar = stepView.findViewById<FileProgressbar>(R.id.file_progressbar)
            val txt_process_percentage = stepView.findViewById<AppCompatTextView>(R.id.txt_process_percentage)
            val progress = "120"
            val total = "100"
            // 120 * 100 / 100 = 120, a value above 100 that is passed to the bar as it is.
            val currentProgress = ((progress.toFloat() * 100f / total.toFloat()).toInt())
            file_progressbar.setProgress(currentProgress)
            // This row formats scanned_fm with total alone, using getString's format arguments
            // instead of text replacement.
            val scanning = context.getString(R.string.scanned_fm, total)
            txt_process_percentage.text = scanning
        }
    }

    /** A debug preview: feedback from its views is not acted on. */
    override fun onPositiveFeedback(feedback: String) {}
    override fun onNegativeFeedback(feedback: String) {}
}
