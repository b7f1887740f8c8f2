package app.debug.click

import android.view.View
import kotlin.jvm.internal.Ref
import feature.FilterType
import app.filedata.AppSettings
import app.dialog6.PasswordDialog
import app.fileutil.PrefsManager
import dratetro.ConvertSheetDialog
import pdfdialog.ConvertDialog
import app.sheet.BottomSheetDialogs
import app.sheet.ErrorRetryDialog
import app.sheet.FilterRemoveTip
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.subscribe.removead.RemoveAdActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.DebugEvent
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyGroupCallback
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.MultipleTipDismissListener
import zalrorio.scan.pdf.scanner.free.utils.debug.PasswordCheckCallback

// Handles a debug page button; [action] selects which screen or dialog to show.
class DebugDialogClickListener(
    val host: DebugFragment,
    val action: Int
) : View.OnClickListener {

    /**
     * Android calls this on the main thread. Each branch either sends a DebugEvent to the host's
     * debug activity or builds a dialog on the host's activity.
     */
    override fun onClick(v: View) {
        // Actions 0 to 11 have their own branch. Any other value, including a negative one, falls
        // to the else branch and shows the encrypted word event.
        when (action) {
            0 -> {
                // When debugActivity is null the click does nothing, and no error is raised.
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_RESET_UPDATE_FLAG)
            }
            1 -> {
                // Resets the stored count and flag and persists both values
                host.activity?.let { activity ->
                    val settings = AppSettings.getInstance(activity)
                    // The count is reset before the flag. Each value is set on the settings object
                    // and also written under its own preference key, so both hold zero or false.
                    settings.storedCount = 0
                    PrefsManager.getInstance(settings.context).putInt("pi7tsc", 0, false)
                    val refreshedSettings = AppSettings.getInstance(activity)
                    refreshedSettings.storedFlag = false
                    PrefsManager.getInstance(refreshedSettings.context).putBoolean("pb_ic7tt", false)
                }
            }
            2 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_STORAGE_PERMISSION)
            }
            3 -> {
                // A detached fragment has a null activity, so this click then opens nothing.
                host.activity?.let { activity ->
                    RemoveAdActivity.show(emptyQuery = true, activity)
                }
            }
            4 -> {
                host.activity?.let { activity ->
                    val dialog = ConvertSheetDialog(activity, null)
                    dialog.initDialog()
                    dialog.show()
                }
            }
            5 -> {
                // The dismiss listener is built before the dialog exists, so it gets this empty
                // holder. The element is filled right after create and before show, so it holds
                // the dialog while it is on screen.
                val ref = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                host.activity
                    ?.let { activity ->
                        val dialog = BottomSheetDialogs.Factory.create(
                            activity,
                            hasError = false,
                            filterRemoveTip = FilterRemoveTip.MultipleTip(1),
                            dismissListener = MultipleTipDismissListener(ref)
                        )
                        ref.element = dialog
                        dialog.show()
                    }
            }
            6 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_UPDATE_PLAN_B)
            }
            7 -> {
                host.activity
                    ?.let { activity ->
                        val dialog = PasswordDialog(activity, "\u6587\u4ef6\u540d",
                            PasswordCheckCallback())
                        dialog.initDialog()
                        dialog.show()
                    }
            }
            8 -> {
                host.activity?.let { activity ->
                    val dialog = ConvertDialog(activity)
                    dialog.initDialog()
                    dialog.show()
                }
            }
            9 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_LAN_SELECT_PAGE)
            }
            10 -> {
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_IMPORT_IMPORTING)
            }
            11 -> {
                host.activity?.let { activity ->
                    val dialog = ErrorRetryDialog(
                        activity,
                        FilterType.REMOVE_WATERMARK,
                        5,
                        EmptyGroupCallback()
                    )
                    dialog.initDialog()
                    dialog.show()
                }
            }
            else -> {
                host.debugActivity?.showDebugEvent(DebugEvent.WORD_ENCRYPTED)
            }
        }
    }
}
