/*
 * Shows a reminder-related debug preview per action code. Code 0 opens a `ListSummaryDialog` with
 * request action 1 and a reminder callback, after `DebugChecks.check`. Code 1 and all other codes
 * show fixed messages. A second constructor fixes the action at 0.
 */
package app.debug.click

import android.view.View
import androidx.fragment.app.FragmentActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import app.sheet.ListSummaryDialog

class DebugReminderClickListener(
    val activity: FragmentActivity,
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener {

    /**
     * Fixes the action at 0, so listeners built this way always open the summary dialog.
     */
    constructor(debugMenu: DebugFragment, activity: FragmentActivity) : this(activity, debugMenu, 0)

    override fun onClick(view: View?) {
        val host = activity
        val menu = debugMenu
        when (action) {
            0 -> {
                menu.activity?.let {
                    // Runs only when the fragment has an activity, because it sits inside `let`.
                    DebugChecks.check(host)
                    ListSummaryDialog.Factory.create(
                        context = it,
                        requestAction = 1,
                        isDownloadDocument = false,
                        actionCallback = DebugFragment.ReminderListSummaryCallback()
                    ).show()
                }
            }

            1 -> {
                // The string is resolved through the fragment, and the message is shown on the
                // constructor's activity.
                showMessage(host, menu.getString(R.string.without_reminder_item))
            }

            else -> {
                showMessage(host, menu.getString(R.string.Your_reminders_has_error_need_download))
            }
        }
    }
}
