/*
 * Maps a debug page tap to one preview selected by the integer action. Each preview is either a
 * debug event sent through the fragment's debugActivity or a dialog or sheet built on its
 * activity. Actions 1 and 4 share one pattern: they build the filter sheet with a dismiss listener
 * that reaches the sheet through a holder filled before show(). Values outside 0 to 9 send the
 * parse-error word event, and no state is kept across taps.
 */
package app.debug.click

import android.view.View
import kotlin.jvm.internal.Ref
import dratetro.OcrDialog
import app.sheet.BottomSheetDialogs
import app.sheet.FilterRemoveTip
import app.dialog.SimpleConfirmDialog.SimpleLauncher
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.DebugEvent
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener as MultipleRangeErrorDismissListener
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener as NoneTipDismissListener
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyDismissCallbackB as OcrDialogCallback
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyDismissCallbackF as SimpleLauncherCallback

// Handles a debug page button; [action] selects which screen or dialog to show.
class DebugPlanClickListener(
    val host: DebugFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // The call on debugActivity is null-checked, so the event is dropped when it is null.
            0 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.OCR_FREE_SURPRISE_BLACK)
            }
            1 -> {
                // The listener gets the empty holder because the sheet does not exist yet, and
                // storing the sheet before show() lets the dismissal reach it. This sheet has no
                // error and no removal tip.
                val ref = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                host.activity
                    ?.let { activity ->
                        val dialog = BottomSheetDialogs.Factory.create(
                            activity,
                            hasError = false,
                            filterRemoveTip = FilterRemoveTip.NoneTip,
                            dismissListener = NoneTipDismissListener(ref)
                        )
                        ref.element = dialog
                        dialog.show()
                    }
            }
            2 -> {
                host.activity?.let { activity ->
                    val dialog = OcrDialog(activity,
                        OcrDialogCallback())
                    // Dialogs built by constructor get initDialog before show, while the
                    // factory-built sheets in this method do not.
                    dialog.initDialog()
                    dialog.show()
                }
            }
            3 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_UPDATE_PLAN_A_1)
            }
            4 -> {
                val ref = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                // Unlike action 1, this sheet is built with hasError true and the two-argument
                // multiple tip. Both listener aliases name the same class.
                host.activity
                    ?.let { activity ->
                        val dialog = BottomSheetDialogs.Factory.create(
                            activity,
                            hasError = true,
                            filterRemoveTip = FilterRemoveTip.MultipleTip(1, 3),
                            dismissListener = MultipleRangeErrorDismissListener(ref)
                        )
                        ref.element = dialog
                        dialog.show()
                    }
            }
            5 -> {
                // The object returned by SimpleLauncher.show is displayed by the chained show()
                // call.
                host.activity?.let { activity ->
                    SimpleLauncher.show(
                            activity,
                            SimpleLauncherCallback()
                        )
                        .show()
                }
            }
            6 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_FAILED_OCR_TIP)
            }
            7 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_SHOWING_AD)
            }
            8 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_ADJUST_ALL_DIALOG)
            }
            9 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_NOTIFICATION_ACCESS)
            }
            else -> {
                // Reached by any action above 9 and by negative values.
                host.debugActivity?.showDebugEvent(DebugEvent.WORD_PARSE_ERROR)
            }
        }
    }
}
