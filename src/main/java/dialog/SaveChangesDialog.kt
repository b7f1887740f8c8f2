package dialog

import android.app.Activity
import android.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks whether to save the changes before leaving; onResult hears true for save, false for
 * leaving without saving.
 */
class SaveChangesDialog(private val activity: Activity) : AlertDialog(activity) {
    var onResult: ((Boolean) -> Unit)? = null

    fun interface Listener {
        fun onChoose(save: Boolean)
    }

    fun setupViews() {
        setMessage(activity.getString(R.string.pdf_save_changes))
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pdf_reader_save)) { _, _ -> onResult?.invoke(true) }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.pdf_do_not_save)) { _, _ -> onResult?.invoke(false) }
    }
}
