/*
 * Routes one click or result callback to one of many screens, dialogs and views. Each instance
 * pairs a target object with an integer kind, and invoke picks the branch for that kind, casts the
 * target to the type that branch expects and runs its action. The argument is the clicked View for
 * kinds 0 to 28, except kind 12, which receives an array of Rectangle; every other kind treats it
 * as an Int result for a storage sheet. The target and argument must match the kind chosen at
 * construction, because each cast throws ClassCastException otherwise. Several branches also
 * record analytics events after acting.
 */
package app.ui.click

import android.content.Intent
import android.os.StatFs
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import norrelia.SplashLayoutConfig
import app.ai.dialog.SelectedItemsDialog
import app.ai.rename.AiFolderListViewInterface
import app.analytics.AnalyticsTracker
import app.callback.ActivityResultAction
import app.clipboard.ClipboardUtils
import app.compat.PermissionUtils
import app.dialog2.BaseActivity
import app.dialog3.AiDocumentDetailDialog
import app.dialog3.RateAppDialog
import app.dialog3.RenameDialog
import app.dialog3.RenameDialog2
import app.dialog4.ItemDetailDialog
import app.dialogs.ActionBottomSheet
import app.filedata.AppSettings
import app.filter.FilterType
import app.fileutil.PrefsManager
import app.fragment.SaveTextDialog
import app.fragment.ShareFileDialog
import app.fragment.SharePdfPreviewBottomDialog
import app.logging.Logger2
import pdfpreview.PdfPreviewExtraOptions
import app.sheet.ErrorRetryDialog
import app.signdialog.SignDialog
import app.storage.StorageInfoSheet
import app.textedit.PopupHelper
import app.ui.dispatch.FeedbackLauncher
import app.view.util.MiscDispatcher
import app.wps.preview.BaseWpsActivity
import com.google.android.spw.java.awt.Rectangle
import paywall.SourceNavigator as FeedbackNavigator
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.logic.file.note.AiDocumentNoteActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterEditActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureBaseActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.detail.ViewSelectedPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureManagerView
import zalrorio.scan.pdf.scanner.free.main.more.ScanSettingsActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderClearActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import ui.dialog.CaptureGuideDialog

/**
 * Both fields are fixed at construction: kind selects the branch in invoke and target is the
 * object that branch acts on, so one class serves as the listener for many unrelated widgets.
 */
class ClickActionHandler(
    private val target: Any,
    private val kind: Int
) : Function1<Any?, Unit> {
    /**
     * The argument is cast inside each branch, so a wrong argument type fails only when that
     * branch actually runs.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val view = value as View
                // Kind 0 only closes the dialog; FeedbackBottomSheetDialog wires its close icon to
                // this kind.
                val dialog = target as FeedbackBottomSheetDialog
                dialog.dismiss()
            }
            1 -> {
                val view = value as View
                val dialog = target as ShareFileDialog
                dialog.dismiss()
                AnalyticsTracker.logAction("share", "share_close")
            }
            2 -> {
                val view = value as View
                val dialog = target as SharePdfPreviewBottomDialog
                // Unlike the neighbouring kinds, this branch leaves the dialog open and passes
                // true to the watermark editor before logging the click.
                dialog.openWatermarkEditor(true)
                AnalyticsTracker.logAction("share", "share_remove_click")
            }
            3 -> {
                val view = value as View
                (target as SaveTextDialog).dismiss()
            }
            4 -> {
                val view = value as View
                val frag = target as DebugFragment
                // activity is null when the fragment is detached, and then nothing is started.
                frag.activity?.let { ctx ->
                    DefaultReaderClearActivity.ClearActivityStarter.start(ctx, 1)
                }
            }
            5 -> {
                val view = value as View
                val mgr = target as SignatureManagerView
                // When no add listener is registered, the click has no effect.
                mgr.signatureAddListener?.onSignatureClose()
            }
            6 -> {
                val view = value as View
                val act = target as PickPictureBaseActivity
                val settings = AppSettings.getInstance(act)
                // The stored flag is read lazily and cached on the settings instance
                if (settings.reservedFlag26 == null) {
                    settings.reservedFlag26 = PrefsManager.getInstance(settings.context).getBoolean("pb_isrmp", false)
                }
                // A true flag means a permission request was already made once. Later clicks
                // therefore open the system settings screen instead of asking again, and they post
                // message 123 to restartHandler after one second.
                if (settings.reservedFlag26!!) {
                    act.restartHandler.sendEmptyMessageDelayed(123, 1000L)
                    PermissionUtils.openPermissionSettings(act, 1003)
                    // The resume ad flag is cleared in both branches before the app leaves the
                    // screen.
                    AdController.getInstance(act).showResumeAd = false
                } else {
                    AdController.getInstance(act).showResumeAd = false
                    // On the first click the permission is requested. The flag is then persisted
                    // both on the cached settings and in preferences, so the next click takes the
                    // settings branch.
                    PermissionUtils.requestPermission(act, 1002)
                    val updated = AppSettings.getInstance(act)
                    updated.reservedFlag26 = true
                    PrefsManager.putBoolean(PrefsManager.getInstance(updated.context), "pb_isrmp", true)
                }
            }
            7 -> {
                val view = value as View
                val dialog = target as SignDialog
                val act = dialog.activity
                val intent = Intent(act, PickPictureSignatureActivity::class.java)
                // The callback is installed before launch, so the result of this picker is handled
                // by ActivityResultAction with kind 6.
                act.resultCallback = ActivityResultAction(act, 6)
                act.resultLauncher.launch(intent)
                AnalyticsTracker.logAction("signature", "signature_add_select_import")
                AnalyticsTracker.logAction("scansignature", "signature_image_show_1")
                dialog.dismiss()
            }
            8 -> {
                val view = value as View
                val act = target as ViewSelectedPictureActivity
                // setResult has to come before finish for the code to reach the caller.
                act.setResult(3345)
                act.finish()
            }
            9 -> {
                val view = value as View
                val act = target as BaseActivity
                FeedbackNavigator.start(act)
                AnalyticsTracker.logAction("sub_home", "home_subnotify_click")
            }
            10 -> {
                val view = value as View
                val dialog = target as SelectedItemsDialog
                // The listener receives the dialog's documents before the dialog is dismissed.
                dialog.onClickListener.onItemsPrimary(dialog.documents)
                dialog.dismiss()
            }
            11 -> {
                val view = value as View
                val frag = target as BaseCaptureCoverView
                // The finish button is disabled before the listener runs, and the batch views are
                // refreshed afterwards.
                frag.getBatchFinishView().isEnabled = false
                frag.listener?.onBatchFinish(true)
                frag.refreshBatchViews()
            }
            12 -> {
                // This is the only branch whose argument is an array of Rectangle, and it is
                // forwarded to the paste menu.
                val args = value as Array<Rectangle>
                val act = target as BaseWpsActivity
                PopupHelper.reset()
                // A pending clear is consumed by this event.
                if (act.getSelectionState().pendingClear) {
                    act.getSelectionState().pendingClear = false
                }
                // In paste mode the paste menu appears only when the clipboard holds text;
                // otherwise nothing is shown. Outside paste mode the selection menu gets the
                // scroll handle's list view, or null when there is no handle.
                if (act.getSelectionState().pasteMode) {
                    if (ClipboardUtils.hasText(act)) {
                        act.showPasteMenu(args)
                        AnalyticsTracker.logAction("wordedit", "wordedit_textbub_show_paste")
                    }
                } else {
                    val sh = act.scrollHandle
                    BaseWpsActivity.showSelectionMenu(act, sh?.getListView())
                }
            }
            13 -> {
                val view = value as View
                (target as WPSPreviewActivity).onBackPressed()
            }
            14 -> {
                val view = value as View
                val act = target as WPSPreviewDrateTroActivity
                FeedbackLauncher.startFeedbackActivity(act, 2054, 3245)
                // The text popup is dismissed only if one exists.
                act.textPopup?.dismiss()
            }
            15 -> {
                val view = value as View
                val dialog = target as ActionBottomSheet
                // Kinds 15, 16, 21 and 24 share one order: they notify the listener first and then
                // dismiss.
                dialog.listener.onConfirm()
                dialog.dismiss()
            }
            16 -> {
                val view = value as View
                val dialog = target as CaptureGuideDialog
                dialog.listener.onButtonClick()
                dialog.dismiss()
                AnalyticsTracker.logAction("funnel_sample", "sample_click_n")
            }
            17 -> {
                val view = value as AppCompatImageView
                val mgr = target as WPSTextEditManagerView
                // The config is replaced by a copy with underline toggled, so refreshState, called
                // after the assignment, reads the new value.
                mgr.config = mgr.config.copy(isUnderline = !mgr.config.isUnderline)
                mgr.editTextListener?.onUnderlineClick()
                mgr.refreshState()
            }
            18 -> {
                val view = value as View
                AnalyticsTracker.logAction("file_detail", "file_detail_sign_click")
                AnalyticsTracker.logAction("signature", "signature_click_from_filedetail")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sign")
                val act = target as ViewDocActivity
                val doc = act.document
                // With no document loaded, id 0 is passed to the preview.
                PDFPreviewActivity.start(act, doc?.documentId ?: 0L, PdfPreviewExtraOptions("filedetail", 6), 114)
            }
            19 -> {
                val view = value as AppCompatImageView
                val act = target as ViewFolderActivity
                AiFolderListViewInterface.AiFolderListViewDefaults.showUpgradeDialog(act)
                // The ad instance is destroyed only when ads are enabled for this activity, after
                // the upgrade dialog is shown.
                if (SplashLayoutConfig.factory.getInstance(act).isAdEnabled(act)) {
                    SplashLayoutConfig.factory.getInstance(act).destroy(act)
                }
            }
            20 -> {
                val view = value as View
                val act = target as BatchEditAiDocumentActivity
                val cfg = act.fileAdapter
                // Without a filter the retry dialog defaults to FilterType.AI.
                val filterValue = cfg.filter ?: FilterType.AI
                val totalSelected = cfg.items.size
                val updatedSet = cfg.successBits?.get()
                val successCount = updatedSet?.cardinality() ?: 0
                // The failed count is the selected items minus the set bits in the success set.
                // For example, 10 items with 7 bits set gives 3. A missing set counts as zero
                // successes, so every item counts as failed.
                val count = totalSelected - successCount
                val dialog = ErrorRetryDialog(act, filterValue, count, BatchEditAiDocumentActivity.RetryCallback(act))
                // setup is called before show.
                dialog.setup()
                dialog.show()
            }
            21 -> {
                val view = value as View
                val dialog = target as AiDocumentDetailDialog
                dialog.listener.onRenameClicked()
                dialog.dismiss()
            }
            22 -> {
                val view = value as View
                val dialog = target as RateAppDialog
                dialog.dismiss()
                // Unlike the confirm-style kinds, this one dismisses before notifying the
                // listener.
                dialog.listener.onHelpful()
                AnalyticsTracker.logAction("satisfy_ask", "satisfy_ask_click_helpful")
            }
            23 -> {
                val view = value as View
                val dialog = target as RenameDialog
                dialog.listener.onRename()
                // enabled is read after onRename returns, so a change made by the listener decides
                // whether the dialog closes.
                if (dialog.enabled) {
                    dialog.dismiss()
                }
            }
            24 -> {
                val view = value as View
                val dialog = target as RenameDialog2
                dialog.listener.onConfirm()
                dialog.dismiss()
            }
            25 -> {
                val view = value as View
                val act = target as ScanSettingsActivity
                // The switch is flipped in code, and its new state is written to both the cached
                // settings and preferences under "is_start_with_cam" so they agree. The suffix
                // "on" or "off" is passed with the event prefix.
                act.swScanCamera.isChecked = !act.swScanCamera.isChecked
                val settings = AppSettings.getInstance(act)
                val checked = act.swScanCamera.isChecked
                settings.startWithCamera = checked
                PrefsManager.putBoolean(PrefsManager.getInstance(settings.context), "is_start_with_cam", checked)
                val suffix = if (act.swScanCamera.isChecked) "on" else "off"
                MiscDispatcher.logNamedEvent("scansettings_startwithcamera_", suffix, "log", "scansettings")
            }
            26 -> {
                val view = value as View
                val act = target as AiDocumentNoteActivity
                act.finish()
            }
            27 -> {
                val view = value as View
                val dialog = target as ItemDetailDialog
                // The dialog is dismissed whether or not it holds an item; its activity reference
                // is still used afterwards to start the note screen.
                dialog.dismiss()
                val item = dialog.item
                if (item != null) {
                    val ctx = dialog.activity
                    val intent = Intent(ctx, AiDocumentNoteActivity::class.java)
                    // The item id is passed under the extra key "g".
                    intent.putExtra("g", item.id)
                    ctx.startActivity(intent)
                    // overridePendingTransition has to follow startActivity to apply to this
                    // transition.
                    ctx.overridePendingTransition(2130772016, 2130772018)
                }
            }
            28 -> {
                val view = value as View
                val act = target as FilterEditActivity
                act.saveAdjustResult(true)
            }
            else -> {
                // Any kind outside 0 to 28 lands here and treats the value as an Int result, which
                // is only logged.
                val result = value as Int
                Logger2.log("StorageManageUtil openReleaseSpace result: " + result)
                val sheet = target as StorageInfoSheet
                // The storage text is refreshed first, so it shows the current free space even
                // when the sheet stays open.
                sheet.updateStorageText()
                val ctx = sheet.context
                // The sheet stays open only while free space is still at or below the configured limit (in MB)
                var keepOpen = false
                try {
                    val stat = StatFs(ctx.getFilesDir().getAbsolutePath())
                    val available = stat.getAvailableBytes()
                    val limit = RemoteConfig.getInstance().getSlLimit(ctx)
                    // A limit of 0 skips the check, so the sheet closes. Example: a limit of 500
                    // gives 524288000 bytes, so 400 MB available keeps the sheet open.
                    if (limit != 0L && available <= limit * 1024L * 1024L) {
                        keepOpen = true
                    }
                } catch (t: Throwable) {
                }
                if (!keepOpen) {
                    sheet.dismiss()
                }
            }
        }
    }
}
