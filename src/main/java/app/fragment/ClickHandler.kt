/*
 * Handles click and callback events for many screens through one function object. It is built with
 * a target object and an integer kind, and invoke picks the branch for that kind. Each branch
 * casts the target to the class it expects and runs that screen's action, usually logging
 * analytics events and then dismissing or finishing the target. Every cast is unchecked, so a kind
 * paired with the wrong target, or an argument of the wrong type, throws ClassCastException. Kind
 * 7 expects a Boolean, every other branch a view, and any kind without its own branch goes to the
 * import-files branch.
 */
package app.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import app.analytics.AnalyticsTracker
import app.compat.PermissionUtils
import app.dialog3.RenameDialog
import app.dialog3.RenameDialog2
import app.dialogs.ActionBottomSheet
import app.dialogs.PasswordSheet
import app.dispatch3.CallbackDispatcher
import app.layout.DispatchRunnable
import app.share.SharePdfByEmailAction
import app.signdialog.SignDialog
import appsettings.RateHelper
import app.storage.StorageInfoSheet
import app.quitdialog.ScanQuitDialog
import app.ui.dispatch.FeedbackLauncher
import app.ai.dialog.InfoBottomSheetDialog
import app.wps.preview.BaseWordPreviewActivity
import app.guide.GuideFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dialog7.ShareDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackHelper
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityLight
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository
import zalrorio.scan.pdf.scanner.free.logic.pick.finishSelectAndReturnResult
import zalrorio.scan.pdf.scanner.free.logic.pick.detail.ViewPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity
import zalrorio.scan.pdf.scanner.free.main.setting.SettingFragment
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressSingleResultActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.getItemPosition
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.view.MultiLineUnderlineTextView
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import zalrorio.scan.pdf.scanner.free.wps.widget.WPSTextEditUndoRedoView

/**
 * The target is held as Any and only cast inside the branch chosen by kind, so the caller must
 * pair each kind with the matching class.
 */
class ClickHandler(
    private val target: Any,
    private val kind: Int
) : (Any?) -> Unit {
    /**
     * p1 is cast differently per branch: AppCompatTextView for kinds 4 and 28, AppCompatImageView
     * for 15, MultiLineUnderlineTextView for 23, Boolean for 7, View otherwise; a null or
     * mismatched argument throws.
     */
    override fun invoke(p1: Any?) {
        // Kinds 0 to 28 have their own branches; any other value, negatives included, falls into
        // else.
        when (kind) {
            0 -> {
                val it = p1 as View
                (target as ShareFileDialog).apply {
                    // The file list is read into a local before dismiss() so the coroutine below
                    // works from the list taken at click time.
                    val list = fileList
                    // Dispatchers.Main dispatches rather than running inline, so dismiss() and the
                    // log call below run before the email action starts.
                    shareHelper.activity.launch(Dispatchers.Main) {
                        SharePdfByEmailAction(shareHelper, list).run()
                    }
                    dismiss()
                    AnalyticsTracker.logAction("share", "share_email_click")
                    return
                }
            }

            1 -> {
                val it = p1 as View
                AnalyticsTracker.logAction("share", "share_save2local_click")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sharescan_pdf")
                // With permission the selected files are saved at once; without it the selection
                // is stored and a permission prompt may be shown.
                val permissionGranted = PermissionUtils.isPermissionGranted((target as SharePdfPreviewBottomDialog).activity2)
                val shareHelper = target.shareState
                if (permissionGranted) {
                    target.previewAdapter?.let {
                        shareHelper.saveDocuments(it.collectSelectedFiles())
                    }
                } else {
                    target.previewAdapter?.let {
                        val adapterImageList = it.collectSelectedFiles()
                        // The selection is kept in currentDocuments only when currentDocument is
                        // non-null; otherwise it is dropped.
                        if (shareHelper.currentDocument != null) {
                            shareHelper.currentDocuments = adapterImageList
                        }
                    }
                    // Result 2 shows the general permission dialog and 3 the storage dialog; any
                    // other result shows nothing.
                    when (PermissionUtils.checkPermissionState(
                        target.activity2,
                        3075,
                        true
                    )) {
                        2 -> {
                            shareHelper.callback.showPermissionDialog()
                        }
                        3 -> {
                            shareHelper.callback.showStoragePermissionDialog()
                        }
                    }
                }
                // Runs on both permission paths, so the sheet always closes after the click.
                target.dismiss()
                return
            }
            2 -> {
                val it = p1 as View
                (target as ShareDialog).dismiss()
                return
            }
            3 -> {
                val it = p1 as View
                val activity = target as AddSignatureActivity
                // addSignature runs inside a coroutine on the main dispatcher, so the click
                // listener returns before it finishes.
                activity.launch(Dispatchers.Main) {
                    activity.addSignature()
                }
                return
            }
            4 -> {
                (p1 as AppCompatTextView).apply {
                    val it = p1
                    // With no photos selected the click is ignored: the button stays enabled and
                    // no event is logged.
                    if (PickPictureRepository.getInstance().getSelectedPhotos().isEmpty()) {
                        return
                    }
                    (target as PickPictureActivity).importTVBT.isEnabled = false
                    target.launch(Dispatchers.Main) { target.finishSelectAndReturnResult() }
                    AnalyticsTracker.logAction("import", "import_import_click")
                    AnalyticsTracker.logAction("funnel_scan", "funnel_scan_import_click")
                    // The extra funnel event is logged only when isScanNew holds for this
                    // activity.
                    if (app.compat.AnalyticsTracker.isScanNew(target)) {
                        AnalyticsTracker.logAction("funnel_scan_new", "funnel_scan_new_import_click")
                    }
                    return
                }
            }
            5 -> {
                val it = p1 as View
                (target as SignDialog).apply {
                    val intent = android.content.Intent(callbacks, AddSignatureActivity::class.java)
                    // legacyMode travels to AddSignatureActivity under the extra key "b".
                    intent.putExtra("b", legacyMode)
                    // The result callback is installed before the launcher starts, so the returned
                    // result reaches CallbackDispatcher kind 2.
                    callbacks.resultCallback = CallbackDispatcher(callbacks, 2)
                    callbacks.resultLauncher.launch(intent)
                    // Passing 0 for both animations opens the signature screen without a
                    // transition.
                    callbacks.overridePendingTransition(0, 0)
                    AnalyticsTracker.logAction("signature", "signature_add_select_draw")
                    // Handler() binds to the current thread's looper, and the DispatchRunnable of
                    // kind 6 for this dialog runs 500 ms later.
                    Handler().postDelayed(DispatchRunnable(this, 6), 500)
                    return
                }
            }
            6 -> {
                val it = p1 as View
                (target as ViewPictureActivity).setResult(435)
                target.finish()
                AnalyticsTracker.logAction("import_imgdetail", "import_imgdetail_back_click")
                return
            }
            7 -> {
                val it = p1 as Boolean
                // Only false switches the pager, to index 3 with both function flags cleared; true
                // does nothing.
                if (!it) {
                    MainActivity.Navigator.switchTo((target as MainActivity).mViewPager, isFunctionFilesSelected = false, isFunctionSelected = false, index = 3)
                }
            }
            8 -> {
                val it = p1 as View
                (target as GuideFragment).openImportPicker()
                AnalyticsTracker.logAction("guide_new", "guide_import_got_click")
                return
            }
            9 -> {
                val it = p1 as View
                (target as InfoBottomSheetDialog).dismiss()
                return
            }
            10 -> {
                val it = p1 as View
                (target as BaseWordPreviewActivity).onReloadRequested()
                return
            }
            11 -> {
                val it = p1 as View
                AnalyticsTracker.logAction("files_readpage", "wordread_editword_click")
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_editword")
                (target as WPSPreviewDrateTroActivity).ivEditReddot.visibility = View.GONE
                target.applyViewMode("bar")
                return
            }
            12 -> {
                val it = p1 as View
                (target as PasswordSheet).dismiss()
                // The sheet closes first, then the listener hears about the cancel.
                target.listener.onCancel()
                return
            }
            13 -> {
                p1 as View
                (target as PopupWindow).dismiss()
                return
            }
            14 -> {
                val it = p1 as View
                (target as ActionBottomSheet).itemHandler.onAction()
                target.dismiss()
                return
            }
            15 -> {
                (p1 as AppCompatImageView).apply {
                    val it = p1
                    val view = target as WPSTextEditManagerView
                    val cfg = view.config
                    // config is replaced with a copy that flips only isBold, e.g. false becomes
                    // true, leaving the other fields as they were.
                    view.config = cfg.copy(isBold = !cfg.isBold)
                    // The listener receives the clicked image view, and refreshState follows so
                    // the UI shows the new config.
                    view.fontChangeListener?.onBoldClicked(it)
                    view.refreshState()
                    return
                }
            }
            16 -> {
                p1 as View
                (target as CutSignatureActivity).finish()
                AnalyticsTracker.logAction("scansignature", "signature_crop_back")
                return
            }
            17 -> {
                val it = p1 as View
                (target as ScanQuitDialog).dismiss()
                // Feedback opens with codes 2053 and 3245, and the listener is then told true.
                FeedbackLauncher.startFeedbackActivity(target.activity, 2053, 3245)
                target.listener.onResult(true)
                AnalyticsTracker.logAction("scanquit_ask", "scanquit_ask_click_no")
                return
            }
            18 -> {
                p1 as View
                AnalyticsTracker.logAction("file_detail", "file_detail_add_click")
                (target as ViewDocActivity).document?.let {
                    // Capture starts for a result with request code 114, the document's id, a null
                    // argument and 24.
                    CameraActivityLogic.Launcher.startCaptureForResult(target, 114, it.documentId, null, 24)
                }
                return
            }
            19 -> {
                p1 as View
                val activity = target as BatchEditAiDocumentActivity
                val layoutManager = activity.recyclerView?.layoutManager
                // A non-grid layout manager leaves this null, so the position below falls back to
                // 0.
                val gridLayoutManager = if (layoutManager is GridLayoutManager) layoutManager else null
                // With no recyclerView no crop screen opens, but the crop event is still logged.
                activity.recyclerView?.let { rv ->
                    val position = if (gridLayoutManager != null) gridLayoutManager.getItemPosition(rv) else 0
                    val intent = Intent(target, CutActivityLight::class.java)
                        .putExtra("sxc", 13576)
                        .putExtra("i", position)
                        .putExtra("f", 1234)
                    // Request code 1234 matches the "f" extra.
                    target.startActivityForResult(intent, 1234)
                }
                AnalyticsTracker.logAction("batchedit", "batchedit_crop_click")
                return
            }
            20 -> {
                val it = p1 as View
                (target as RenameDialog).dismiss()
                return
            }
            21 -> {
                val it = p1 as View
                (target as RenameDialog2).listener.onCompactModeChange(false)
                target.dismiss()
                return
            }
            22 -> {
                p1 as View
                (target as WPSTextEditUndoRedoView).listener?.onSelectC()
                return
            }
            23 -> {
                p1 as MultiLineUnderlineTextView
                AnalyticsTracker.logAction("pdfdisplay", "pdfdisplay_location")
                try {
                    // EXTRA_INITIAL_URI exists only from Android O, so on older versions this
                    // click only logs the event.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // "%2f" is an encoded slash, so the document id names the "ACE Scanner"
                        // folder inside the primary Documents directory.
                        val fileUri = Uri.parse("content://com.android.externalstorage.documents/document/primary:" + Environment.DIRECTORY_DOCUMENTS + "%2f" + "ACE Scanner")
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        // The initial URI is only a starting hint for the picker, which still
                        // accepts any file type.
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, fileUri)
                        (target as SettingPDFActivity).startActivity(intent)
                    }
                } catch (e: Exception) {
                    // Any failure, such as no app handling ACTION_GET_CONTENT, is printed instead
                    // of crashing the click.
                    e.printStackTrace()
                }
                return
            }
            24 -> {
                val it = p1 as View
                (target as SettingFragment).activity?.let { FeedbackLauncher.startFeedbackActivity(it, 2051, 3245) }
                AnalyticsTracker.logAction("settings", "settings_feedback_click")
                return
            }
            25 -> {
                val it = p1 as View
                val activity = target as FragmentActivity
                // The rate helper is fetched with the application context but shows its dialog on
                // this activity.
                RateHelper.getInstance(activity.applicationContext).showRateDialog(activity)
                AnalyticsTracker.logAction("settings", "settings_rate_click")
                AnalyticsTracker.logAction("AppRate", "rateus_click")
                return
            }
            26 -> {
                val it = p1 as View
                AnalyticsTracker.logAction("storage", "storage_click_cancel")
                (target as StorageInfoSheet).dismiss()
                // Dismiss comes first; onSecondary is called only when a listener is set.
                target.listener?.onSecondary()
                return
            }
            27 -> {
                p1 as View
                // With storage access, files load only if the fragment is attached; without it, a
                // permission request is made.
                if (PermissionUtils.isStorageGranted()) {
                    (target as BaseToolsPDFFilesFragment).activity?.let { target.loadFiles(it) }
                } else {
                    (target as BaseToolsPDFFilesFragment).requestPermission()
                }
                return
            }
            28 -> {
                p1 as AppCompatTextView
                val it = p1
                // The event name ends with the entry tag of this activity.
                AnalyticsTracker.logAction("compress", "compress_open_click_tools_" + app.compat.AnalyticsTracker.getEntryTag((target as PDFCompressSingleResultActivity)))
                // resultFile must be non-null here, or the !! throws before anything opens.
                if (java.io.File(target.resultFile!!.filePath).exists()) {
                    // An existing file opens in the reader with -1; a missing one only shows the
                    // delete-error toast.
                    PDFReaderActivity.start(target, null, target.resultFile!!.filePath, -1)
                } else {
                    showToast(target, target.getString(R.string.delete_error_is_null))
                }
                // RESULT_OK is set and the activity finishes whether or not the file existed.
                target.setResult(Activity.RESULT_OK)
                target.finish()
                return
            }
            else -> {
                p1 as View
                (target as ImportFilesActivity).requestStoragePermission()
                return
            }
        }
    }
}
