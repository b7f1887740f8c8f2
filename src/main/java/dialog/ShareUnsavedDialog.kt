package dialog

import android.app.Activity
import android.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks whether to save the changes before sharing; onResult hears true for save and share,
 * false for sharing the file as it was saved.
 */
class ShareUnsavedDialog(private val activity: Activity) : AlertDialog(activity) {
    var onResult: ((Boolean) -> Unit)? = null

    fun setupViews() {
        setMessage(activity.getString(R.string.pdf_share_unsaved))
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pdf_save_and_share)) { _, _ -> onResult?.invoke(true) }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.pdf_share_as_saved)) { _, _ -> onResult?.invoke(false) }
    }
}
