package app.sheet

import android.content.DialogInterface

/**
 * Cancel listener of [ErrorRetryDialog]: a back press only closes the sheet; neither the retry
 * nor the buy action runs.
 */
class CheckRecordContinuation : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
    }
}
