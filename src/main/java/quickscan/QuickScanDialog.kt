package quickscan

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R
import java.io.File

/**
 * The quick scan prompt: names the PDF that arrived in the downloads folder and offers to open it.
 * Either way the file counts as seen; [onClosed] runs when the prompt goes away.
 */
class QuickScanDialog(
    private val activity: Activity,
    private val onClosed: () -> Unit,
    file: File?,
) : AlertDialog(activity) {
    private val file: File? = file ?: QuickScanManager.getInstance().pendingFile

    fun initDialog() {
        val target = file
        setTitle(R.string.quick_scan_title)
        setMessage(target?.name ?: "")
        setButton(BUTTON_POSITIVE, activity.getString(R.string.quick_scan_open)) { _, _ ->
            if (target != null) QuickScanManager.getInstance().pendingCallback?.invoke(target)
        }
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel)) { _, _ -> }
        setOnDismissListener {
            QuickScanManager.getInstance().markSeen(activity)
            onClosed()
        }
    }
}
