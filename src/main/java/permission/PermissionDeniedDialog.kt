package permission

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Shown when the storage permission was refused for good: the user may grant it in the
 * system settings or close the reader.
 */
class PermissionDeniedDialog private constructor(activity: Activity, listener: Listener) : AlertDialog(activity) {
    interface Listener {
        fun onGoSettings()
        fun onCancel()
    }

    init {
        setMessage(activity.getString(R.string.pdf_permission_denied))
        setCancelable(false)
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pdf_permission_settings)) { _, _ -> listener.onGoSettings() }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.pdf_permission_deny)) { _, _ -> listener.onCancel() }
    }

    companion object {
        fun create(activity: Activity, listener: Listener): PermissionDeniedDialog = PermissionDeniedDialog(activity, listener)
    }
}
