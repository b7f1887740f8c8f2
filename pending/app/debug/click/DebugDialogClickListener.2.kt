package app.debug.click

import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showActivityMessage
import zalrorio.scan.pdf.scanner.free.utils.showInfoMessage
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import ui.dialog2.BottomSheetPromptDialog
import app.sheet.BottomSheetDialogs
import app.sheet.FilterRemoveTip

/**
 * Action 0 is the default from the secondary constructor. Actions above 5, or negative ones, show
 * the compress message.
 */
class DebugDialogClickListener(
    val context: FragmentActivity,
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener {

    /**
     * The two-argument constructor fixes action to 0, the password prompt preview.
     */
    constructor(debugMenu: DebugFragment, context: FragmentActivity) : this(context, debugMenu, 0)

    override fun onClick(view: View?) {
        val settingsFactory = DebugChecks
        val host = context
        val menu = debugMenu
        when (action) {
            0 -> {
                menu.activity?.let {
                    // Here check(host) runs inside the activity test, so it is skipped when the
                    // fragment has no activity. Branches 1 and 2 run it before that test.
                    settingsFactory.check(host)
                    BottomSheetPromptDialog.BottomSheetPromptFactory.create(
                        context = it,
                        mode = 8080,
                        showHidePassword = false,
                        isOpenPassword = true,
                        cancelCallback = DebugFragment.DialogPromptCancelCallback()
                    ).show()
                }
            }

            1 -> {
                settingsFactory.check(host)
                val str1 = host.getString(R.string.bt_add_file)
                menu.activity?.let {
                    // The button label from bt_add_file is passed as the format argument of the
                    // message.
                    val str2 = host.getString(R.string.ai_print_card_front, str1)
                    showActivityMessage(activity = it, message = str2)
                }
            }

            2 -> {
                settingsFactory.check(host)
                // Shared holder so the dismiss listener can reach the dialog once it exists
                val dialog = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                menu.activity?.let {

                    val dialog2 = BottomSheetDialogs.showWithCustomTipAndGetDialog(
                        context = it,
                        fragmentManager = false,
                        removeTip = FilterRemoveTip.NoneTip,
                        dismissListener = DebugFragment.NoneTipDismissListener(dialog)
                    )
                    // Fill the holder before show(), so the dismiss listener finds the dialog.
                    dialog.element = dialog2
                    dialog2.show()
                }
            }

            3 -> {
                // Fragment.getString resolves through the fragment's context, so this branch and
                // the ones below need the fragment attached.
                Toast.makeText(host, menu.getString(R.string.network_permission_needed), Toast.LENGTH_SHORT)
                    .show()
            }

            4 -> {
                showInfoMessage(context = host, info = menu.getString(R.string.library_need_remove_password))
            }

            5 -> {
                showMessage(context = host, message = menu.getString(R.string.ai_feature_needs_to_be_updated))
            }

            else -> showMessage(
                context = host,
                message = menu.getString(R.string.app_not_support_compress_files)
            )
        }
    }
}
