/*
 * Routes one UI callback to one of thirty handlers chosen by an integer kind fixed at
 * construction. Each handler casts the captured target, and sometimes the invocation argument, to
 * the type that handler expects. It then calls into that object's own methods, listeners,
 * analytics or preferences. A target or argument of the wrong type for its kind fails with a
 * ClassCastException at the cast. The value returned is whatever the chosen branch ends with: Unit
 * in most branches and a String for kind 3.
 */
package app.ui.actions

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import app.cards.ScanTask
import app.dialogs.ActionBottomSheet
import app.dialogs.PasswordSheet
import app.dialogs.SwitchActionHandler
import app.crop.BaseCropActivity
import app.crop.CompressTaskResult
import app.fileutil.PrefsManager
import app.fragment.ShareFileDialog
import app.debug.click.DialogHost
import app.filedata.AppSettings
import app.filter.ProgressRingController
import app.iap.IapRepo
import app.media.DispatchHandler
import app.pagesetup.dialog.PageOrientationDialog
import app.dratetro.LoadingAnimationController
import app.pdfpicker.PdfPickerDialog
import albumlist.AlbumListDialog
import app.scan.ScanHelpers
import app.settings.pdf.PdfOrientationListener
import app.text.StringUtils2
import app.tools.click.BaseToolsPdfFragment
import app.dialog3.NoticeDialog
import app.utils.ArrayUtils
import app.utils.CollectionUtils2
import kotlinx.coroutines.Dispatchers
import logic.sign.ui.SignOptionPopup
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddCoverView
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.file.FileActionDialog
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureBaseActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.Signature142Activity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressSingleResultActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.util.GoMergePdfFilesCoroutine
import zalrorio.scan.pdf.scanner.free.term.PrivacyPolicyActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderClearActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import zalrorio.scan.pdf.scanner.free.wps.widget.WPSTextEditUndoRedoView

/**
 * One instance serves one callback, so target and kind must be set together. The kind selects the
 * branch in invoke, and target must be an instance of the type that branch casts to. Any kind
 * outside 0 to 28 falls through to the else branch.
 */
class ViewActionHandler(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Receives the callback's single argument. Branches that ignore it still cast it to View where
     * shown, so a non-View argument throws even though the value is never read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? {
        // The AppSettings accessor is held once here and used by kinds 5 and 26 to fetch the
        // per-context settings instance.
        val settings = AppSettings
        return when (kind) {
            0 -> {
                val activity = target as PrivacyPolicyActivity
                activity.onBackPressed()
            }
            1 -> {
                val activity = target as FeedTransActivity
                activity.onBackPressed()
            }
            2 -> {
                val dialog = target as ShareFileDialog
                val selectedItems = dialog.fileList
                dialog.shareHelper.shareFiles(selectedItems, null)
                dialog.dismiss()
                // A non-empty source becomes a suffix: source "files" gives "_files", and an empty
                // source adds nothing to the event name.
                val shareSuffix = dialog.source.let { if (it.isNotEmpty()) "_" + it else "" }
                DispatchHandler.logConcat("share_PDF_click", shareSuffix, "log", "share")
                Unit
            }
            3 -> {
                // When the element being printed is the collection itself, this returns a
                // placeholder rather than calling toString on it, which would print the collection
                // again and recurse without end.
                if (argument === target as Collection<*>) "(this Collection)" else argument.toString()
            }
            4 -> {
                val dialog = target as NoticeDialog
                dialog.dismiss()
            }
            5 -> {
                val activity = target as FragmentActivity
                // Resets several first-run and rating flags. The setup count goes to zero and the
                // intro is marked unseen. Both the rated and seen flags are cleared in memory and
                // also written to preferences under their keys.
                IapRepo.factory.getInstance(activity).setSetupCount(0)
                settings.getInstance(activity).setSettingsIntroShown(false)
                val appSettings = settings.getInstance(activity)
                appSettings.settingsRated = false
                PrefsManager.putBoolean2(PrefsManager.factory.getInstance(appSettings.context), "pb_isrzg", false)
                val appSettings2 = settings.getInstance(activity)
                appSettings2.settingsSeen = false
                PrefsManager.putBoolean2(PrefsManager.factory.getInstance(appSettings2.context), "pb_issest", false)
                Unit
            }
            6 -> {
                // The debug host may have no activity, for example when it is not attached; in
                // that case nothing is launched.
                val activity = (target as DialogHost).getDebugActivity()
                if (activity != null) {
                    SubscribeBaseActivity.Launcher.start(activity, 6, "share", 5836)
                }
                Unit
            }
            7 -> {
                val fragment = (target as DebugFragment)
                // A fragment that is not attached to an activity returns null here, and the clear
                // screen is then not started.
                val activity = fragment.activity
                if (activity != null) {
                    DefaultReaderClearActivity.ClearActivityStarter.start(activity, 3)
                }
                Unit
            }
            8 -> {
                val activity = target as BaseSignatureActivity
                // When there is nothing to undo, the whole branch is skipped and nothing is
                // logged.
                if (activity.canUndo()) {
                    activity.onEditStateChanged(false)
                    activity.hideSignPopup()
                    // The record moves to the redo stack before it is applied in reverse, so a
                    // later redo can replay exactly the step just undone.
                    val record = activity.undoStack.pop()
                    activity.redoStack.push(record)
                    record.undo(activity)
                    activity.scheduleStackUpdate()
                    activity.onStackUpdated()
                    // The withdraw event is logged only while pendingFlag is set, and clearing it
                    // right away limits logging to once per time the flag is raised.
                    if (activity.pendingFlag) {
                        AnalyticsTracker.logAction("signature", "signature_withdraw_click")
                        activity.pendingFlag = false
                    }
                }
                Unit
            }
            9 -> {
                val bitmap = argument as Bitmap
                val viewGroup = target as SignatureImageViewGroup
                viewGroup.refreshSignatureBitmap(bitmap)
                Unit
            }
            10 -> {
                val activity = target as Signature142Activity
                activity.confirmExit()
                Unit
            }
            11 -> {
                val view = target as SignOptionPopup
                view.listener.onDismiss()
                Unit
            }
            12 -> {
                val activity = target as PickPictureBaseActivity
                // The album list loads the gallery's albums itself; the picked one goes to the
                // activity.
                val dialog = AlbumListDialog()
                dialog.albumChangeListener = activity
                dialog.showNow(activity.supportFragmentManager, "AlbumListDialog")
            }
            13 -> {
                val holder = target as ScanTask
                // The card's own item is passed to the listener before the click is logged.
                holder.listener.onCardClick(holder.item)
                AnalyticsTracker.logAction("exceed", "exceed_card_click")
                Unit
            }
            14 -> {
                val view = argument as View
                val addCoverView = target as CaptureCutAddCoverView
                // Handling is delegated to the view's static click method with both the view
                // instance and the clicked View.
                CaptureCutAddCoverView.onAddCoverClick(addCoverView, view)
            }
            15 -> {
                val fragment = target as PDFFilesFragment
                val activity = fragment.getBaseActivity()
                if (activity != null) {
                    // These analytics events fire for every tap while the fragment has an
                    // activity, even when the merge later does not start.
                    AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_merge")
                    AnalyticsTracker.logAction("files_select", "files_select_merge_click")
                    AnalyticsTracker.logAction("merge", "merge_click_from_pdfselect")
                    app.compat.AnalyticsTracker.trackFeature(activity, "merge")

                    // A missing adapter counts as an empty selection. Merging needs at least two
                    // files, so with zero or one selected nothing further happens.
                    val selected = fragment.filesAdapter?.selectedItems ?: ArrayList()
                    if (selected.size > 1) {
                        // Encrypted means not unlocked, and unmergeable means a pwdStatus of -2.
                        // When both kinds are present, the combined message wins over the two
                        // single messages.
                        val hasEncrypted = selected.any { !it.isUnlocked() }
                        val hasUnmergeable = selected.any { it.pwdStatus == -2 }
                        if (hasUnmergeable && hasEncrypted) {
                            val message = activity.getString(R.string.files_like_tipsTipencryptmerge)
                            showToast(activity, message)
                        } else if (hasEncrypted) {
                            val message = activity.getString(R.string.files_like_tipsTipencrypt)
                            showToast(activity, message)
                        } else if (hasUnmergeable) {
                            val message = activity.getString(R.string.files_like_tipsTipcannotmerge)
                            showToast(activity, message)
                        } else {
                            // Runs only when every selected file is unlocked and none has
                            // pwdStatus -2. The merge coroutine is launched on the main
                            // dispatcher.
                            ScanHelpers.launchCoroutine(
                                activity,
                                Dispatchers.Main,
                                GoMergePdfFilesCoroutine(activity, CollectionUtils2.toList(selected)),
                                0
                            )
                        }
                    }
                }
                Unit
            }
            16 -> {
                val dialog = target as PasswordSheet
                // A missing field or empty text gives null, and trimming turns input of only
                // spaces into "". Both then take the error branch below, just like a wrong
                // password.
                val input = dialog.passwordField?.text?.let { StringUtils2.trim(it.toString()).toString() }
                if (input != null && input.isNotEmpty()) {
                    // The listener decides whether the password is correct. Only a valid password
                    // closes the sheet, while a wrong one leaves it open with the error shown.
                    if (dialog.listener.validatePassword(input)) {
                        dialog.dismiss()
                        AnalyticsTracker.logAction("files_pswd", "pswd_enter_ok_Y")
                    } else {
                        dialog.errorText?.visibility = View.VISIBLE
                        // Shows the error text and recolors the entered text; the same steps are
                        // repeated for empty input.
                        dialog.passwordField?.setTextColor(Color.parseColor("#FF2B3C"))
                        AnalyticsTracker.logAction("files_pswd", "pswd_enter_ok_N")
                    }
                } else {
                    dialog.errorText?.visibility = View.VISIBLE
                    dialog.passwordField?.setTextColor(Color.parseColor("#FF2B3C"))
                    AnalyticsTracker.logAction("files_pswd", "pswd_enter_ok_N")
                }
                Unit
            }
            17 -> {
                val view = argument as View
                val popupWindow = target as PopupWindow
                popupWindow.dismiss()
            }
            18 -> {
                val sheet = target as ActionBottomSheet
                // Sharing runs only when the share row is fully opaque. A dimmed row, or a missing
                // row whose alpha reads as null, skips onShare, but the check below still runs.
                if (sheet.shareRow?.alpha == 1.0f) {
                    sheet.actions.onShare()
                }
                sheet.mediaTracker?.let {
                    // Starts only when a media tracker exists, passing a kind-1 handler bound to
                    // the same sheet as the callback.
                    LoadingAnimationController.startCheck(
                        it,
                        SwitchActionHandler(sheet, 1),
                    )
                }
                Unit
            }
            19 -> {
                val dialog = target as PdfPickerDialog
                // The listener hears about the cancel before the dialog itself is cancelled.
                dialog.listener.onCancel()
                dialog.cancel()
            }
            20 -> {
                val argument2 = argument as View
                val view = target as WPSTextEditManagerView
                view.popupView?.visibility = View.GONE
                // Toggles the secondary toolbar between visible and gone. Any other state, such as
                // invisible or a missing toolbar, counts as not visible, so the toolbar is shown.
                // The popup is always hidden and the extra button deselected.
                val visible = view.secondaryToolbar?.visibility == View.VISIBLE
                view.secondaryToolbar?.visibility = if (visible) View.GONE else View.VISIBLE
                view.editTextListener?.onSizeClick()
                view.extraButton?.isSelected = false
                Unit
            }
            21 -> {
                val argument2 = argument as View
                val activity = target as BaseCropActivity
                activity.onBackPressed()
            }
            22 -> {
                val view = argument as View
                val activity = target as CutActivity
                AnalyticsTracker.logAction("crop", "crop_new_camera_click")
                // Logs the event first, then opens the camera with a result built from 0 and true.
                activity.openCamera(CompressTaskResult(0), true)
                Unit
            }
            23 -> {
                val dialog = target as FileActionDialog
                // The host's confirm action runs before the dialog is dismissed.
                dialog.host.onConfirm()
                dialog.dismiss()
            }
            24 -> {
                val view = argument as View
                val activity = target as BatchEditAiDocumentActivity
                activity.onCloseClicked()
                Unit
            }
            25 -> {
                val view = argument as View
                val undoRedoView = target as WPSTextEditUndoRedoView
                // withdrawShown is cleared on every enabled undo, so the withdraw event is logged
                // at most once.
                if (undoRedoView.canWithdraw) {
                    if (undoRedoView.withdrawShown) {
                        AnalyticsTracker.logAction("wordedit", "wordedit_withdraw_click")
                    }
                    undoRedoView.withdrawShown = false
                    // Undo runs only while canWithdraw is true; otherwise the tap does nothing.
                    undoRedoView.listener?.onSelectB()
                }
                Unit
            }
            26 -> {
                val view = argument as View
                val activity = target as SettingPDFActivity
                // The stored page orientation is passed in so the dialog opens on the current
                // choice. The listener bound to the activity receives the new one.
                val currentFilter = settings.getInstance(activity).getPdfPageOrientation()
                val dialog: PageOrientationDialog = PageOrientationDialog(
                    activity,
                    currentFilter,
                    PdfOrientationListener(activity),
                )
                dialog.initView()
                dialog.show()
            }
            27 -> {
                val targetFraction = argument as Float
                val selector = target as ProgressRingController
                // Chooses the first level whose range contains the fraction and whose index is at
                // or after the current level index. When the current index is 4, any matching
                // level qualifies. For example, with index 2 and a fraction inside level 1's
                // range, level 1 is rejected and the index stays 2. If no level matches, the
                // current index is kept.
                val newIndex = ProgressRingController.Level.values().indexOfFirst { level ->
                    level.range.contains(targetFraction) && (
                        selector.levelIndex <= ArrayUtils.indexOf(level, ProgressRingController.Level.values()) ||
                            selector.levelIndex == 4
                        )
                }.let { if (it == -1) null else it } ?: selector.levelIndex
                // The level listener fires only when the level actually changes, receiving the new
                // level and the fraction.
                if (newIndex != selector.levelIndex) {
                    selector.levelIndex = newIndex
                    selector.onLevelChanged(ProgressRingController.Level.values()[selector.levelIndex], targetFraction)
                }

                val ringView = selector.ringView
                // Progress is pushed to the ring only while the controller is active and no
                // animator is running. The ring never moves backwards: with maxProgress 40, a new
                // value of 35 is ignored and 55 updates both.
                if (selector.isActive()) {
                    val animator = selector.animator
                    if (animator == null || !animator.isRunning) {
                        val percentage = ProgressRingController.toProgress(targetFraction)
                        if (percentage > selector.maxProgress) {
                            selector.maxProgress = percentage
                            ringView.progress = percentage
                        }
                    }
                }
                Unit
            }
            28 -> {
                val argument2 = argument as View
                val fragment = target as BaseToolsPdfFragment
                // Back handling is left to the fragment, and the clicked View is not used.
                fragment.onBackPressed()
                Unit
            }
            else -> {
                // Kind 29 and every other unlisted kind, including negative ones, end here and
                // finish the compress result screen.
                val argument2 = argument as View
                val activity = target as PDFCompressSingleResultActivity
                activity.finish()
            }
        }
    }
}
