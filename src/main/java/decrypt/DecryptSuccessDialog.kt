/*
 * Builds an OK-only dialog without showing it. onClosed, which may be null, runs on every
 * dismissal, whether by OK, back or a tap outside.
 */
package decrypt

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/** Tells that the PDF's password was removed. */
object DecryptSuccessDialog {
    @JvmStatic
    fun create(activity: Activity, onClosed: (() -> Unit)?): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.pdf_unlock_done)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onClosed?.invoke() }
            .create()
}
