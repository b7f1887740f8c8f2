/*
 * Maps a debug page tap to one preview chosen by the integer action. Most previews are debug
 * events sent through the fragment's debugActivity, plus a guide activity launch and a filter
 * sheet. Values outside 0 to 7 send the quit word event, and no state is kept between taps.
 */
package app.debug.click

import android.content.Intent
import android.view.View
import kotlin.jvm.internal.Ref
import app.sheet.BottomSheetDialogs
import app.sheet.FilterRemoveTip
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.splash.tools.ToolsGuideActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.DebugEvent
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener

// Handles a debug page button; [action] selects which screen or dialog to show.
class DebugShareClickListener(
    val host: DebugFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The call on debugActivity is null-checked, so a null value drops the event.
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_SHARE_CONFIRM)
            }
            1 -> {
                host.activity
                    ?.let { activity ->
                        val intent = Intent(activity, ToolsGuideActivity::class.java)
                        // The guide activity is started from the fragment's activity with the
                        // boolean extra is_rtg set to true. Nothing starts if the fragment is
                        // detached.
                        intent.putExtra("is_rtg", true)
                        activity.startActivity(intent)
                    }
            }
            2 -> {
                // The sheet is built after its dismiss listener, so the listener receives this
                // holder and the sheet is put in it before show().
                val ref = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                host.activity?.let { activity ->
                    val dialog = BottomSheetDialogs.Factory.create(
                        activity,
                        hasError = false,
                        filterRemoveTip = FilterRemoveTip.SingleTip(8),
                        dismissListener = SingleTipDismissListener(ref)
                    )
                    ref.element = dialog
                    dialog.show()
                }
            }
            3 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_GUIDE_ACTIVITY)
            }
            4 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_RESULT_ASK)
            }
            5 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_ENTRANCE_CRASH_PAGE)
            }
            6 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_LOAD_SETTING_DIALOG)
            }
            7 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_FILE_SHARE_TOO_MUCH)
            }
            else -> {
                // Reached by any action above 7 and by negative values.
                host.debugActivity?.showDebugEvent(DebugEvent.WORD_QUIT)
            }
        }
    }
}
