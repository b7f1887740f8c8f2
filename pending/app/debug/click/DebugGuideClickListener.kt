/*
 * Turns a tap on a debug page button into one preview chosen by the integer action, using only the
 * fragment it was built with. Actions 0 to 13 either send a debug event through the fragment's
 * debugActivity or build a dialog or sheet on its activity. Any other value sends the system-error
 * word event. Each tap works alone: no state is kept between taps, and a missing activity leaves
 * the tap without effect.
 */
package app.debug.click

import android.view.View
import kotlin.jvm.internal.Ref
import app.base2.BaseAppActivity
import app.dialog6.ConfirmDialog
import app.pdfpicker.PdfPickerDialog
import app.sheet.BottomSheetDialogs
import app.sheet.FilterRemoveTip
import app.sheet.ListSummaryDialog
import app.storage.StorageInfoSheet
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.DebugEvent
import zalrorio.scan.pdf.scanner.free.utils.debug.DialogDismissOnShowCallback
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener as MultipleRangeTipDismissListener
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyDismissCallbackE as PdfPickerCallback

// Handles a debug page button; [action] selects which screen or dialog to show.
class DebugGuideClickListener(
    val host: DebugFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Event buttons use a null-checked call on debugActivity, so nothing happens when
                // it is null.
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_SELECT_PHOTO_GUIDE_TOUCH)
            }
            1 -> {
                // The holder is typed to the summary dialog. The callback receives it before the
                // dialog exists and can reach the dialog because the dialog is stored in it before
                // show().
                val ref = Ref.ObjectRef<ListSummaryDialog>()
                host.activity
                    ?.let { activity ->
                        val dialog = ListSummaryDialog.Factory.create(
                            activity,
                            3,
                            false,
                            actionCallback = DialogDismissOnShowCallback(ref)
                        )
                        ref.element = dialog
                        dialog.show()
                    }
            }
            2 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.COMPRESS_SUCCESS)
            }
            3 -> {
                host.activity?.let {
                    (it as? BaseAppActivity)?.let { appActivity ->
                        StorageInfoSheet.showSheet(appActivity, null).show()
                    }
                }
            }
            // The picker is built by its factory and shown directly, with no initDialog step.
            4 -> {
                host.activity?.let { activity ->
                    PdfPickerDialog.Factory.create(activity, PdfPickerCallback())
                        .show()
                }
            }
            5 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_UPDATE_NOTIFY)
            }
            6 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_CONVENIENT_ACTIVITY)
            }
            7 -> {
                // Uses the same holder pattern as action 1, but for the filter sheet with the
                // two-argument multiple tip and no error.
                val ref = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                host.activity
                    ?.let { activity ->
                        val dialog = BottomSheetDialogs.Factory.create(
                            activity,
                            hasError = false,
                            filterRemoveTip = FilterRemoveTip.MultipleTip(1, 3),
                            dismissListener = MultipleRangeTipDismissListener(ref)
                        )
                        ref.element = dialog
                        dialog.show()
                    }
            }
            // The confirm dialog gets a PageBinder built with 0 as its OK listener and null as its
            // second argument. It is shown without further setup.
            8 -> {
                host.activity
                    ?.let { activity ->
                        ConfirmDialog(
                            activity,
                            null,
                            okClickListener = PageBinder(0)
                        ).show()
                    }
            }
            9 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_DEBUG_AB_TEST_ACTIVITY)
            }
            10 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_ID_TYPE_CHOICE_GUIDE)
            }
            11 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_APP_OPEN_AD_SHOWING_DIALOG)
            }
            12 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_LOAD_RATIONALE_DIALOG)
            }
            13 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_FILE_CORRUPTED)
            }
            else -> {
                // Reached by any action above 13 and by negative values.
                host.debugActivity?.showDebugEvent(DebugEvent.WORD_SYSTEM_ERROR)
            }
        }
    }
}
