package permission

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks for the storage permission before the reader opens a file outside the app's folders:
 * allow goes on to the system request, deny closes the reader.
 */
class StoragePermissionDialog private constructor(activity: Activity, listener: Listener) : AlertDialog(activity) {
    interface Listener {
        fun onAllow()
        fun onDeny()
    }

    init {
        setMessage(activity.getString(R.string.pdf_permission_storage))
        setCancelable(false)
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pdf_permission_allow)) { _, _ -> listener.onAllow() }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.pdf_permission_deny)) { _, _ -> listener.onDeny() }
    }

    companion object {
        fun create(activity: Activity, listener: Listener): StoragePermissionDialog = StoragePermissionDialog(activity, listener)
    }
}
