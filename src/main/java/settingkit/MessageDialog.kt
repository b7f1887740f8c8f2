package settingkit

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * A plain message dialog with one button, as the app's small prompts show: [setupDialog] fills in
 * the title and message; [onClosed] runs when it goes away.
 */
open class MessageDialog(
    activity: Activity,
    private val titleRes: Int,
    private val messageRes: Int,
    private val onClosed: (() -> Unit)? = null,
) : AlertDialog(activity) {
    open fun setupDialog() {
        setTitle(titleRes)
        setMessage(context.getString(messageRes))
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> }
        setOnDismissListener { onClosed?.invoke() }
    }
}
