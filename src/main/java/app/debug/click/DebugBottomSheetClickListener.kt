/*
 * Shows one of three debug error previews on click. Codes 0 and 1 resolve a fixed string through
 * the fragment and show it as a message on the constructor's activity. Any other code builds an
 * `ErrorDialog`. Its `DialogDismissListenerJ` gets a `Ref` that is filled with the dialog before
 * `show()`.
 */
package app.debug.click

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.filter.FilterType
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import app.sheet.ErrorDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DialogDismissListenerJ

class DebugBottomSheetClickListener(
    val activity: FragmentActivity,
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val menu = debugMenu
        val host = activity
        when (action) {
            0 -> {
                // The string comes from the fragment's resources, but the message is shown through
                // the activity passed to the constructor.
                showMessage(host, menu.getString(R.string.filter_review_error))
            }

            1 -> {
                showMessage(host, menu.getString(R.string.remove_filter_fail))
            }

            else -> {
                // Runs on the constructor's activity before the fragment's activity is looked up,
                // so it runs even when that lookup gives null and no dialog appears.
                DebugChecks.check(host)
                // Shared holder so the dismiss listener can reach the dialog once it exists
                val dialog = Ref.ObjectRef<ErrorDialog>()
                menu.activity?.let {
                    val errorDialog = ErrorDialog.ErrorDialogFactory.create(
                        activity = it,
                        errorType = FilterType.AI,
                        errorCount = 8080,
                        listener = DialogDismissListenerJ(dialog)
                    )
                    // Set before `show()` so the dismiss listener's holder already points at this
                    // dialog.
                    dialog.element = errorDialog
                    errorDialog.show()
                }
            }
        }
    }
}
