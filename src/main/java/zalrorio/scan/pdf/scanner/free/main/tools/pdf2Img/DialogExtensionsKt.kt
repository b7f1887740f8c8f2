package zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Message dialogs of the PDF select pages. */
object DialogExtensionsKt {
    /** Tells the user why the step failed, with one [button] that closes it and runs [onClose]. */
    fun showFailure(activity: Activity, message: String, button: String, onClose: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(button) { _, _ -> onClose() }
            .show()
    }
}
