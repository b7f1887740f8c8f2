/*
 * Shows one of three debug messages on click. Code 0 formats a disclaimer with a button label and
 * shows it through `showActivityMessage` on the fragment's activity. Code 1 and every other code
 * show a plain message on the constructor's activity.
 */
package app.debug.click

import android.view.View
import androidx.fragment.app.FragmentActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showActivityMessage
import zalrorio.scan.pdf.scanner.free.utils.showMessage

class DebugContextClickListener(
    val context: FragmentActivity,
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val host = context
        val menu = debugMenu
        when (action) {
            0 -> {
                DebugChecks.check(host)
                // The label is read from the host and passed as the format argument of the
                // disclaimer string.
                val buttonLabel = host.getString(R.string.bt_add_file)
                // If the fragment has no activity, the check and label lookup above have still
                // run, but nothing is shown.
                menu.activity?.let {
                    showActivityMessage(activity = it, message = host.getString(R.string.ai_get_failed_disclaimer, buttonLabel))
                }
            }

            1 -> {
                showMessage(context = host, message = menu.getString(R.string.login_to_google))
            }

            else -> {
                showMessage(context = host, message = menu.getString(R.string.signed_to_app))
            }
        }
    }
}
