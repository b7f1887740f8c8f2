package pwdresult

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import settingkit.MessageDialog
import zalrorio.scan.pdf.scanner.free.R

/** Tells that the password did not open the PDF; [onRetry] runs when the user tries again. */
class DecryptFailedDialog(activity: Activity, private val onRetry: (() -> Unit)?) :
    MessageDialog(activity, R.string.pdf_unlock_title, R.string.pdf_unlock_failed) {
    override fun setupDialog() {
        super.setupDialog()
        setButton(BUTTON_POSITIVE, context.getString(R.string.try_again)) { _, _ -> onRetry?.invoke() }
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> }
    }
}

/** Tells that the PDF now has its password. */
object EncryptSuccessDialog {
    @JvmStatic
    fun create(activity: Activity, onClosed: (() -> Unit)?): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.pdf_lock_done)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onClosed?.invoke() }
            .create()
}
