/*
 * Dispatches one click listener across many unrelated screens. The constructor's kind picks a
 * branch of a single when, and that branch casts the untyped target to the class it expects and
 * acts on it. The casts are unchecked, so a kind paired with a target of another type fails with
 * ClassCastException when the click happens, not at construction. Most branches dismiss or finish
 * the target, pass the click on to a listener the target holds, or log an analytics action before
 * calling back. Any kind outside 0 to 28 falls to the last branch, which expects a
 * MoveFolderActivity.
 */
package app.ui.dispatch

import app.sheet.AiCardFilterDialog
import app.sheet.ErrorDialog
import android.graphics.Color
import android.os.StatFs
import android.view.View
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.media3.ui.PlayerControlView
import com.google.android.material.datepicker.MaterialDatePicker
import com.my.target.c1
import com.my.target.d9_2
import com.my.target.w_2
import com.my.target.x_2
import config.ConfigPanel
import confirm.ActionConfirmDialog
import app.crop.CropOptionsDialog
import app.dialog.DeleteConfirmDialog
import app.ai.dialog.NewDocumentDialog
import app.ai.dialog.NewScanDialog
import app.ai.dialog.RenameAiDocumentDialog2
import app.ai.dialog.SortDialog
import kotlin.NoWhenBranchMatchedException
import app.home.HomeFragment as FileListFragment
import app.filter.AdjustType
import move.MoveListener
import app.dialog6.RenameFileDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.guide.CropScrollGuideView
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.file.FileActionDialog
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.logic.filter.ModifyFilterValueView
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportSearchFileActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyFileActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.FenbeVoActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import app.defaultreader.DefaultReaderPopup
import app.dialog3.AiFileRenameDialog
import app.enums.SortOrder2
import app.storage.StorageInfoSheet
import app.analytics.AnalyticsTracker
import runnable.ExecuteRunnable
import wordedit.FadeOutCallback

// Runs the click action selected by [kind] on [target].
class DialogActionListener(val target: Any, val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = target as BaseFeedbackActivity
                activity.finish()
            }

            1 -> {
                // The player controls' audio "auto" row; its label and settings window are the
                // library's own, so only the track selection goes through the public player.
                val controller = target as PlayerControlView
                val player = controller.player
                // The override is changed only when a player is attached and reports command 29 as
                // available; otherwise the click does nothing. Both the clearing and the
                // re-enabling use track type 1, so overrides of other track types are kept.
                if (player != null && player.isCommandAvailable(29)) {
                    player.trackSelectionParameters =
                            player.trackSelectionParameters.buildUpon()
                                    .clearOverridesOfType(1)
                                    .setTrackTypeDisabled(1, false).build()
                }
            }

            2 -> {
                val activity = target as DebugShowOnceViewActivity
                // Everything below runs only if the layout has a view with id giv_edit; otherwise
                // the click is ignored.
                val iconView = activity.findViewById<CropScrollGuideView>(R.id.giv_edit)
                if (iconView != null) {
                    activity.setStatusBarColor2(Color.parseColor("#030407"), true)
                    iconView.visibility = View.VISIBLE
                    // After 1500 ms the view runs an ExecuteRunnable of kind 6 that holds the view
                    // and the activity.
                    iconView.postDelayed(
                            ExecuteRunnable(
                            6,
                            iconView,
                            activity,
                    ),
                            1500L
                    )
                }
            }

            3 -> {
                val fragment = target as FileListFragment
                val adapter = fragment.adapter
                // Toggling comes first, so the logged action and the toolbar both show the new
                // state: select_all_click is logged if every file ends up selected, and
                // select_notall_click otherwise.
                adapter.toggleSelectAll()

                if (adapter.areAllFilesSelected()) {
                    AnalyticsTracker.logAction("file_select", "select_all_click")
                } else {
                    AnalyticsTracker.logAction("file_select", "select_notall_click")
                }

                // The toolbar gets the count and the all-selected flag read fresh from the adapter
                // after the toggle.
                fragment.updateSelectionToolbar(adapter.getSelectedCount(), adapter.areAllFilesSelected())
            }

            4 -> {
                val dialog = target as NewScanDialog

                val editText = dialog.nameEditText
                // Only the name field is cleared, and only when it exists; the dialog stays open.
                if (editText != null) {
                    editText.setText("")
                }
            }

            5 -> (target as RenameAiDocumentDialog2).dismiss()

            6 -> {
                val dialog = target as SortDialog
                val mode = dialog.currentSelectedSortContentType
                // Ordinals 0 and 1 set descending and 2 sets ascending. Any higher ordinal throws
                // NoWhenBranchMatchedException before the icons are redrawn.
                when (mode.ordinal) {
                    0, 1 -> {
                        // Switch to descending order
                        dialog.currentSelectedSortOrderType = SortOrder2.DESCENDING
                    }

                    2 -> {
                        // Switch to ascending order
                        dialog.currentSelectedSortOrderType = SortOrder2.ASCENDING
                    }

                    else -> throw NoWhenBranchMatchedException()
                }

                // The icons are redrawn only after the order field is set, so they show the chosen
                // order.
                dialog.updateSortIcons()
            }

            7 -> {
                val popup = (target as DefaultReaderPopup)
                val window = popup.popupWindow
                // A popup that has no window yet is left alone.
                if (window != null) {
                    window.dismiss()
                }
            }

            8 -> {
                val dialog = (target as ActionConfirmDialog)
                // Here the dialog is dismissed before the confirm callback runs; when there is no
                // listener, the click only closes the dialog.
                dialog.dismiss()

                // Invoke the listener's confirmation callback if available
                val listener = dialog.listener
                if (listener != null) {
                    listener.onConfirm()
                }
            }

            9 -> {
                // The paste action is logged, then the FadeOutCallback target itself is invoked.
                AnalyticsTracker.logAction(
                        "wordedit",
                        "wordedit_textbub_click_paste"
                )
                (target as FadeOutCallback).invoke()
            }

            10 -> {
                // The target must be a function with no arguments; the copy action is logged
                // before it is invoked.
                AnalyticsTracker.logAction(
                        "files_readpage",
                        "wordread_select_copy"
                )
                (target as () -> Unit).invoke()
            }

            11 -> {
                val dialog = (target as CropOptionsDialog)
                // The crop activity comes from the dialog's options, not from the dialog itself.
                // The crop is confirmed before the continue-mode check.
                val activity = dialog.options.target as CutActivity

                activity.confirmCrop()

                if (activity.isContinueMode()) {
                    AnalyticsTracker.logAction(
                            "crop", "crop_continue_click_confirm"
                    )
                }

                // dismissed is set to true before dismiss() is called, so it already reads true
                // while the dialog closes.
                dialog.dismissed = true
                dialog.dismiss()
            }

            12 -> {
                val dialog = (target as DeleteConfirmDialog)
                val listener = dialog.listener
                // Unlike kind 8, the listener runs before the dialog is dismissed; a null listener
                // means the click only dismisses.
                listener?.onConfirm()
                dialog.dismiss()
            }

            13 -> {
                val activity = target as ViewDocActivity
                // With no selected items the click does nothing. Otherwise a FileActionDialog is
                // built with the count, with the activity passed in two roles, then set up and
                // then shown.
                if (activity.adapter.selectedCount > 0) {
                    val actionDialog = FileActionDialog(activity, activity.adapter.selectedCount, activity)
                    actionDialog.setup()
                    actionDialog.show()
                }
            }

            14 -> (target as AiFileRenameDialog).dismiss()

            15 -> {
                val adjustment = (target as FilterAdjustment)
                val view = adjustment.confirmView
                // With no confirm view the click is dropped; otherwise it goes to that view's own
                // click handling.
                if (view != null) {
                    // Simulate a click event for the confirm button
                    view.performClick()
                }
            }

            16 -> {
                val filterView = target as ModifyFilterValueView
                // The type is set before refresh, so both the redraw and the listener see SHARPEN.
                filterView.adjustType = AdjustType.SHARPEN

                filterView.refresh()
                val callback = filterView.listener
                if (callback != null) {
                    callback.onAdjust(filterView.adjustType)
                }
            }

            17 -> {
                val dialog = (target as AiCardFilterDialog)

                // Invoke the listener's confirmation callback directly
                dialog.listener.onConfirm()

                // The confirm callback runs before the dialog is dismissed.
                dialog.dismiss()
            }

            18 -> {
                val dialog = target as ErrorDialog
                val listener = dialog.listener
                // If a listener exists, its close callback runs before the dialog is dismissed.
                listener?.onClose()
                dialog.dismiss()
            }

            19 -> {
                // The date picker's cancel: the library's own cancel button tells its listeners
                // and dismisses the picker.
                val dialog = (target as MaterialDatePicker<*>)
                // If the picker has no view or no cancel button, the null-checked calls skip the
                // click and the picker stays open.
                dialog.view?.findViewById<View>(com.google.android.material.R.id.cancel_button)?.performClick()
            }

            20 -> {
                val activity = target as ImportSearchFileActivity
                activity.finish()
            }

            21 -> {
                val activity = target as FenbeVoActivity
                val editText = activity.searchTextET
                editText?.setText("")
                // refreshSearch runs whether or not the text field existed.
                activity.refreshSearch()
            }

            22 -> {
                val card = (target as c1)
                val clickHandler = card.p
                // Nothing happens while p is null; otherwise p is cast to w_2.b and b is called
                // with 1.
                if (clickHandler != null) {
                    (clickHandler as w_2.b).b(1)
                }
            }

            23 -> {
                val view = (target as d9_2)
                view.u?.c()
            }

            // Only checks the target's type.
            24 -> target as x_2

            25 -> {
                val dialog = (target as RenameFileDialog)
                dialog.nameInput?.setText("")
            }

            26 -> {
                val activity = (target as ConfigPanel)
                // Opens the panel with the title Full Config and the three companion collections
                // configKeys, configFlags and configValues.
                activity.showConfig(
                        "Full Config",
                        ConfigPanel.configKeys,
                        ConfigPanel.configFlags,
                        ConfigPanel.configValues
                )
            }

            // Passes the target and the clicked view to SignatureImageViewGroup's d.
            27 -> SignatureImageViewGroup.d(target as SignatureImageViewGroup, view)

            28 -> {
                val activity = (target as CopyFileActivity)
                // The flag starts as false, so an exception while reading storage stats or the
                // remote limit lets the copy flow go on.
                var spaceInsufficient = false
                try {
                    // The value from getSlLimit is multiplied by 1024*1024. A limit of 100 gives
                    // 104,857,600 bytes, and free space at or below that counts as insufficient. A
                    // limit of 0 turns the check off.
                    val block = {
                        val stats = StatFs(activity.filesDir.absolutePath)
                        val freeSpace = stats.availableBytes

                        val slowLoadingSpace =
                                RemoteConfig.getInstance()
                                        .getSlLimit(activity)
                        slowLoadingSpace != 0L && freeSpace <= slowLoadingSpace * 1024 * 1024
                    }
                    spaceInsufficient = block.invoke()
                } catch (_: Throwable) {
                }

                // Low space shows the storage sheet instead of the dialog. With enough space and
                // an empty folderStack, nothing happens.
                if (spaceInsufficient) {
                    StorageInfoSheet.StorageSheetFactory.showSheet(
                            activity,
                            null
                    ).show()
                } else if (activity.folderStack.isNotEmpty()) {
                    // peek leaves the stack unchanged; its top folder goes to both the dialog and
                    // the MoveListener.
                    val selectedFolder = activity.folderStack.peek()
                    val dialogListener = MoveListener(activity, selectedFolder)
                    val dialog = NewDocumentDialog(
                            activity,
                            selectedFolder,
                            dialogListener
                    )
                    dialog.show()
                }
            }

            else -> {
                // Goes back one level. While more than one folder is on the stack, it pops and
                // refreshes; with one or none left, it finishes the activity. For example, a stack
                // of size 2 is popped to 1 and refreshed, and the next click finishes.
                val activity = (target as MoveFolderActivity)
                if (activity.stack.size > 1) {
                    activity.stack.pop()
                    activity.refresh()
                } else activity.finish()
            }
        }
    }
}
