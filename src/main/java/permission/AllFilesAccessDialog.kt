package permission

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Asks for all-files access (Android 11 and later) before the reader opens a file outside the
 * app's folders: the user goes to the system page that grants it, or closes the reader.
 */
class AllFilesAccessDialog private constructor(activity: Activity, listener: Listener) : AlertDialog(activity) {
    interface Listener {
        fun onGoSettings()
        fun onCancel()
    }

    init {
        setMessage(activity.getString(R.string.pdf_permission_all_files))
        setCancelable(false)
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pdf_permission_settings)) { _, _ -> listener.onGoSettings() }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.pdf_permission_deny)) { _, _ -> listener.onCancel() }
    }

    companion object {
        fun create(activity: Activity, listener: Listener): AllFilesAccessDialog = AllFilesAccessDialog(activity, listener)
    }
}
