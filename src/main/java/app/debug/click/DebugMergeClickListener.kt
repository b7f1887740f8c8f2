/*
 * Maps a debug page tap to one preview chosen by the integer action. Each preview is either a
 * debug event sent through the fragment's debugActivity or a toast, sheet or dialog built on its
 * activity. Values outside 0 to 9 send the convert-failed word event. Each tap is independent and
 * does nothing when the activity it needs is missing.
 */
package app.debug.click

import android.view.View
import kotlin.jvm.internal.Ref
import app.ui.feedback.ToastHelper
import app.dialog6.RenameFileDialog
import app.dialog3.NoticeDialog
import app.sheet.BottomSheetDialogs
import app.sheet.FilterRemoveTip
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.DebugEvent
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyValueCallback
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener as NoneTipErrorDismissListener
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyDismissCallbackA as NoticeDialogCallback

// Handles a debug page button; [action] selects which screen or dialog to show.
class DebugMergeClickListener(
    val host: DebugFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.OCR_ERROR_WHITE)
            }
            1 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_ENOSPC)
            }
            2 -> {
                // The success toast is raised on the fragment's activity and is skipped if the
                // fragment is detached.
                host.activity?.let { activity ->
                    ToastHelper.showSuccessToast(activity)
                }
            }
            3 -> {
                // The holder lets the dismiss listener reach the sheet, which is stored in it
                // after create returns and before show(). This variant has an error and no removal
                // tip.
                val ref = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                host.activity
                    ?.let { activity ->
                        val dialog = BottomSheetDialogs.Factory.create(
                            activity,
                            hasError = true,
                            filterRemoveTip = FilterRemoveTip.NoneTip,
                            dismissListener = NoneTipErrorDismissListener(ref)
                        )
                        ref.element = dialog
                        dialog.show()
                    }
            }
            4 -> {
                host.activity
                    ?.let { activity ->
                        val dialog = NoticeDialog(activity, NoticeDialogCallback())
                        // The notice dialog is prepared with setup rather than initDialog before
                        // it is shown.
                        dialog.setup()
                        dialog.show()
                    }
            }
            5 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_ONCE_VIEW)
            }
            6 -> {
                // The rename dialog is opened for the PDF file type with the fixed text "111", an
                // empty value callback and a CompressTask built with 1 as the rename action. It is
                // shown without an init step.
                host.activity?.let { activity ->
                    val dialog = RenameFileDialog.create(
                        activity,
                        ToolsMergeFilesActivity.FileType.PDF,
                        "111",
                        callback = EmptyValueCallback(),
                        onRename = CompressTask(1)
                    )
                    dialog.show()
                }
            }
            7 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_UNSUPPORTED_FILE)
            }
            8 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_RESULT_ASK_SUCCESS)
            }
            9 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_IMPORT_FAILED_TOAST)
            }
            else -> {
                // Reached by any action above 9 and by negative values.
                host.debugActivity?.showDebugEvent(DebugEvent.WORD_CONVERT_FAILED)
            }
        }
    }
}
