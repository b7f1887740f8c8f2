/*
 * Builds an AlertDialog in which every way of closing ends in listener.onClose. create is the only
 * way to get one, and the caller still has to show it.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Tells that a file could not be opened; closing it tells the listener.
 */
class FileErrorDialog private constructor(activity: Activity, listener: Listener) : AlertDialog(activity) {

    interface Listener {
        fun onClose()
    }

    init {
        setMessage(activity.getString(R.string.pdf_file_error))
        // The empty handler is enough, because a click dismisses the dialog and that reaches
        // onClose.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.close1)) { _, _ -> }
        setOnDismissListener { listener.onClose() }
    }

    companion object {
        fun create(activity: Activity, listener: Listener): FileErrorDialog = FileErrorDialog(activity, listener)
    }
}
