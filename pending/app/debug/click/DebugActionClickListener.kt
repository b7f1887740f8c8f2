/*
 * Turns an integer action code into one debug preview when a view is clicked. Some codes forward a
 * `DebugEvent` to the menu's `debugActivity`, and the others build a toast or dialog on the menu's
 * `activity`. Every branch goes through a safe call, so if the needed activity is null the click
 * does nothing. Any code not matched, including negative ones, falls to `else` and sends
 * `COMPRESS_OPTIMAL`. The two bottom-sheet branches create an empty `Ref` holder and give it to
 * the dismiss listener first, then fill it with the created dialog before calling `show()`.
 */
package app.debug.click

import android.view.View
import app.dialog.DeleteConfirmDialog
import app.dialog.DeleteType
import app.ui.feedback.ToastHelper
import kotlin.jvm.internal.Ref
import dratetro.DrateTroDialog
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import app.sheet.BottomSheetDialogs
import app.sheet.FilterRemoveTip
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener as MultipleTipDismissListener

/**
 * `action` is a val chosen at construction, so each listener instance runs the same branch on
 * every click.
 */
class DebugActionClickListener(
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // Event branches go through `debugActivity`, while dialog and toast branches go
                // through `activity`, so a null in one skips only its own kind of branch.
                debugMenu.debugActivity?.showDebugEvent(DebugFragment.DebugEvent.OCR_FREE_SURPRISE_WHITE)
            }

            1 -> {
                debugMenu.debugActivity?.showDebugEvent(DebugFragment.DebugEvent.SHOW_RATE_US)
            }

            2 -> {
                debugMenu.activity?.let {
                    ToastHelper.showWarningToast(it)
                }
            }

            3 -> {
                // Shared holder so the dismiss listener can reach the dialog once it exists
                val dialog = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                // The holder is created before the activity check; if `activity` is null it stays
                // empty and is dropped.
                debugMenu.activity?.let {
                    val createdDialog = BottomSheetDialogs.showWithCustomTipAndGetDialog(
                        context = it,
                        fragmentManager = true,
                        removeTip = FilterRemoveTip.MultipleTip(1),
                        dismissListener = MultipleTipDismissListener(dialog)
                    )
                    // Filled after creation but before `show()`, so the listener's holder refers
                    // to the dialog from the moment it is displayed.
                    dialog.element = createdDialog
                    createdDialog.show()
                }
            }

            4 -> {
                debugMenu.activity?.let {
                    // The dialog is built, prepared and shown in one chain, and no reference to it
                    // is kept after the click.
                    DrateTroDialog(
                        context = it,
                        dismissListener = DebugFragment.DrateTroDialogCallback()
                    ).apply {
                        prepare()
                        show()
                    }
                }
            }

            5 -> {
                debugMenu.debugActivity?.showDebugEvent(DebugFragment.DebugEvent.SHOW_UPDATE_PLAN_A_2)
            }

            6 -> {
                // Shared holder so the dismiss listener can reach the dialog once it exists
                val dialog = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                debugMenu.activity?.let {
                    val createdDialog = BottomSheetDialogs.showWithCustomTipAndGetDialog(
                        context = it,
                        fragmentManager = true,
                        removeTip = FilterRemoveTip.SingleTip(8),
                        dismissListener = DebugFragment.SingleTipDismissListener(dialog)
                    )
                    dialog.element = createdDialog
                    createdDialog.show()
                }
            }

            7 -> {
                debugMenu.activity?.let {
                    // `showDefault` returns the dialog, which this branch then shows itself; the
                    // type and count are fixed values.
                    DeleteConfirmDialog.Factory.showDefault(
                        context = it,
                        dismissCallback = DebugFragment.DeleteConfirmCallback(),
                        deleteTypeDialog = DeleteType.Warning,
                        deleteCount = 2
                    ).show()
                }
            }

            8 -> {
                debugMenu.debugActivity?.showDebugEvent(DebugFragment.DebugEvent.SHOW_LONG_PRESS_TO_REORDER)
            }

            9 -> {
                debugMenu.debugActivity?.showDebugEvent(DebugFragment.DebugEvent.SHOW_LOADING_AD)
            }

            10 -> {
                debugMenu.debugActivity?.showDebugEvent(DebugFragment.DebugEvent.SHOW_REMINDER_DISCLAIMER)
            }

            else -> debugMenu.debugActivity?.showDebugEvent(DebugFragment.DebugEvent.COMPRESS_OPTIMAL)
        }
    }
}
