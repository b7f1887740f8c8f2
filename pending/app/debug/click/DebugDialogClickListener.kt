/*
 * Turns a tap on a debug page button into a preview of one screen, dialog or message, chosen by
 * the integer action. When built with only a fragment, onClick handles actions 0 to 11. Each one
 * either sends a debug event through the fragment's debugActivity or builds a dialog on its
 * activity, and any other value sends the encrypted-word event. When built through either
 * secondary constructor, context is set and every tap goes to onActivityClick instead, which has
 * its own numbering. Nothing is shared between taps beyond the constructor values and context, and
 * each tap builds fresh dialogs.
 */
package app.debug.click

import android.view.View
import kotlin.jvm.internal.Ref
import app.filter.FilterType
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
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener as MultipleTipDismissListener
import zalrorio.scan.pdf.scanner.free.utils.debug.PasswordCheckCallback
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.showActivityMessage
import zalrorio.scan.pdf.scanner.free.utils.showInfoMessage
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import ui.dialog2.BottomSheetPromptDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyCancelCallbackA as DialogPromptCancelCallback
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.SingleTipDismissListener as NoneTipDismissListener

// Handles a debug page button; [action] selects which screen or dialog to show.
class DebugDialogClickListener(
    val host: DebugFragment,
    val action: Int
) : View.OnClickListener {

    /**
     * The screen whose messages and dialogs are previewed; set only by the two constructors below,
     * which select the second set of actions (0 to 5: prompt, messages and tips). Actions above 5,
     * or negative ones, then show the compress message.
     */
    var context: FragmentActivity? = null
        /**
         * Outside code can read this value but not assign it, so a listener keeps the mode its
         * constructor chose for its whole life.
         */
        private set

    /** The debug menu: the same page as [host]. */
    val debugMenu: DebugFragment
        get() = host

    /**
     * The primary constructor runs first, so host and action are set before context switches the
     * listener over to onActivityClick.
     */
    constructor(context: FragmentActivity, debugMenu: DebugFragment, action: Int) : this(debugMenu, action) {
        this.context = context
    }

    /**
     * Always passes action 0, so a listener built this way can only open the bottom sheet prompt
     * in onActivityClick.
     */
    constructor(debugMenu: DebugFragment, context: FragmentActivity) : this(context, debugMenu, 0)

    override fun onClick(v: View) {
        // A non-null context takes priority over action, and the return keeps the first numbering
        // from also running for the same tap.
        context?.let {
            onActivityClick(it)
            return
        }
        when (action) {
            0 -> {
                // Events go through debugActivity with a null-checked call, so a tap does nothing
                // when it is null.
                host.debugActivity?.showDebugEvent(DebugEvent.SHOW_RESET_UPDATE_FLAG)
            }
            1 -> {
                // Resets the stored count and flag and persists both values
                host.activity?.let { activity ->
                    val settings = AppSettings.getInstance(activity)
                    // The count and flag are each set on the settings object and then written
                    // under their key, so the stored preferences match the in-memory values. Both
                    // writes use the settings' own context.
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
                // The dismiss listener needs the dialog, which does not exist until create
                // returns. The listener is therefore given this empty holder, and the dialog is
                // stored in it before show(), so the dismissal can reach the dialog.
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
                        // Dialogs built by constructor in this method get initDialog before show,
                        // while the factory-built sheets do not.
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
                // Reached by any action above 11 and by negative values.
                host.debugActivity?.showDebugEvent(DebugEvent.WORD_ENCRYPTED)
            }
        }
    }

    /**
     * The parameter is the context activity and hides the host property, so inside this method
     * host means the activity and menu means the fragment.
     */
    private fun onActivityClick(host: FragmentActivity) {
        // DebugChecks.check runs only for actions 0 to 2, before their dialog or message is built.
        val settingsFactory = DebugChecks
        val menu = debugMenu
        when (action) {
            0 -> {
                // The prompt is shown on the fragment's own activity, not the context activity. If
                // the fragment is detached, nothing appears and check does not run either.
                menu.activity?.let {
                    settingsFactory.check(host)
                    // The factory's show call returns an object that still needs its own show() to
                    // appear.
                    BottomSheetPromptDialog.BottomSheetPromptFactory.show(
                        it,
                        8080,
                        false,
                        true,
                        DialogPromptCancelCallback()
                    ).show()
                }
            }

            1 -> {
                // Unlike in action 0, check runs before the attachment test, so it happens even
                // when the fragment has no activity.
                settingsFactory.check(host)
                val str1 = host.getString(R.string.bt_add_file)
                menu.activity?.let {
                    // The add-file button text is passed as the format argument of the print-card
                    // string, and the result is shown on the fragment's activity.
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
                        dismissListener = NoneTipDismissListener(dialog)
                    )
                    dialog.element = dialog2
                    dialog2.show()
                }
            }

            3 -> {
                // Actions 3 to 5 and the fallback use the context activity directly but read
                // strings through the fragment, whose getString needs the fragment to be attached.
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
