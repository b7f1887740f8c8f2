/*
 * Bottom sheet with Discard and Continue buttons that reports the choice through
 * Listener.onResult. Discard and any dismissal send true, and Continue sends false. Showing it
 * logs a named event tagged with the step stored in AppSettings.
 */
package app.quitdialog

import android.view.View
import app.base2.BaseAppActivity
import app.compat.setDebouncedClickListener
import app.dialog.ResultCallback
import app.filedata.AppSettings
import app.view.util.MiscDispatcher
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ScanQuitDialog(
    val activity: BaseAppActivity,
    val listener: Listener
) : BaseAppBottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    interface Listener : ResultCallback {
        fun onStateChanged(state: Boolean)
    }

    override fun getLayoutId() = R.layout.dialog_scan_quit

    override fun logShown() {
        val processBreak = AppSettings.get(activity).getTypeProcessBreak()
        // Maps the stored step to a tag: 3 gives "ocrresult", and 0 or any unlisted value gives
        // "camera".
        val type = when (processBreak) {
            1 -> "crop"
            2 -> "filter"
            3 -> "ocrresult"
            4 -> "erase"
            else -> "camera"
        }
        MiscDispatcher.logNamedEvent("scanquit_ask_show_", type, "log", "scanquit_ask")
    }

    override fun setupViews() {
        findViewById<View>(R.id.btnDiscard)?.setDebouncedClickListener(600L) {
            MiscDispatcher.logNamedEvent("scanquit_ask_click_", "log", "scanquit_ask", "Discard")
            listener.onResult(true)
        }
        findViewById<View>(R.id.btnContinue)?.setDebouncedClickListener(600L) {
            MiscDispatcher.logNamedEvent("scanquit_ask_click_", "log", "scanquit_ask", "Continue")
            listener.onResult(false)
        }
        setOnDismissListener {
            listener.onResult(true)
        }
    }

    /**
     * Builds the dialog, shows it at once through showDialog and returns it.
     */
    object Factory {
        fun create(activity: BaseAppActivity, listener: Listener) =
            ScanQuitDialog(activity, listener).apply { showDialog() }
    }
}
