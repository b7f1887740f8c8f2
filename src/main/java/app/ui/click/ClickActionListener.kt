/*
 * Routes a view click to one of 29 numbered handlers or a fallback. Each handler casts the stored
 * target to one dialog, adapter, activity, fragment or view and acts on it. The cast happens
 * inside the handler, so a target of the wrong type for its id fails with ClassCastException only
 * when clicked, not at construction. Most handlers dismiss a dialog, notify a listener, start a
 * screen or log an analytics event. Every handler returns Unit except 16 and 18, which hand back
 * what the cover view's click method returns.
 */
package app.ui.click

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import app.analytics.AnalyticsTracker
import app.anim.DemoAnimTask
import app.ai.AiDocumentStore
import app.compat.PermissionUtils
import app.crop.BaseCropActivity
import app.crop.CutSignatureErrorHandler
import app.crop.DeletePageCallback
import app.crop.ExtractSignCoroutine
import app.debug.click.DialogHost
import app.dialog.SimpleConfirmDialog
import app.dialog3.RateAppDialog
import app.dialog3.RenameDialog
import app.dialog3.RenameDialog2
import app.dispatch2.DispatchListener
import app.enums.DocumentType
import app.fragment.AiDocumentAdapter
import app.fragment.SaveTextDialog
import app.fragment.ShareFileDialog
import app.fragment.ShareMoreDialog
import app.fragment.SharePdfPreviewBottomDialog
import app.home.AiFolderAdapter
import app.log.LogHelper
import app.quitdialog.ScanQuitDialog
import app.share.DispatchFunction2
import app.signdialog.SignDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.detail.ViewPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureManagerView
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.subscribe.GuideSubscribeAnimActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showCopiedTip
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderClearActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import ui.dialog.CaptureGuideDialog

/**
 * Shared click callback: [actionId] selects which action runs, [target] is the
 * object that action works on. Any id above 28 runs the default action.
 */
class ClickActionListener(val target: Any, val actionId: Int) : Function1<View, Any?> {

    /**
     * The when runs on every click, but actionId is a val, so one instance always reaches the same
     * handler. For example, actionId 17 dismisses a PopupWindow, and both -1 and 29 reach
     * invokeDefault.
     */
    override fun invoke(view: View): Any? {
        return when (actionId) {
            0 -> invoke0(view)
            1 -> invoke1(view)
            2 -> invoke2(view)
            3 -> invoke3(view)
            4 -> invoke4(view)
            5 -> invoke5(view)
            6 -> invoke6(view)
            7 -> invoke7(view)
            8 -> invoke8(view)
            9 -> invoke9(view)
            10 -> invoke10(view)
            11 -> invoke11(view)
            12 -> invoke12(view)
            13 -> invoke13(view)
            14 -> invoke14(view)
            15 -> invoke15(view)
            16 -> invoke16(view)
            17 -> invoke17(view)
            18 -> invoke18(view)
            19 -> invoke19(view)
            20 -> invoke20(view)
            21 -> invoke21(view)
            22 -> invoke22(view)
            23 -> invoke23(view)
            24 -> invoke24(view)
            25 -> invoke25(view)
            26 -> invoke26(view)
            27 -> invoke27(view)
            28 -> invoke28(view)
            else -> invokeDefault(view)
        }
    }

    /**
     * Ignores the clicked view and only dismisses the feedback bottom sheet held as target.
     */
    private fun invoke0(view: View): Any? {
        (target as FeedbackBottomSheetDialog).dismiss()
        return Unit
    }

    /**
     * Forwards the click to the share-more listener and leaves the dialog open.
     */
    private fun invoke1(view: View): Any? {
        (target as ShareMoreDialog).listener.onShareMoreItemClick()
        return Unit
    }

    /** Saves the documents locally, asking for storage permission first if needed. */
    private fun invoke2(view: View): Any? {
        // Logged before the permission check, so the event is recorded even when nothing is saved
        // yet.
        AnalyticsTracker.logAction("share", "share_save2local_click")

        val dialog = target as ShareFileDialog
        val activity = dialog.owner
        val helper = dialog.helper
        if (PermissionUtils.hasStoragePermission(activity)) {
            helper.saveDocuments(dialog.collectDocuments())
        } else {
            // Without permission, the collected list is kept on the helper only when it already
            // has a current document; otherwise the list is dropped.
            val documents = dialog.collectDocuments()
            if (helper.currentDocument != null) {
                helper.currentDocuments = documents
            }
            // The returned state picks which dialog the callback shows. Any value other than 2 or
            // 3 shows nothing here.
            val permissionState = PermissionUtils.requestStoragePermission(activity, 3075, true)
            val callback = helper.callback
            when (permissionState) {
                2 -> callback.showStoragePermissionDialog()
                3 -> callback.showPermissionDialog()
            }
        }
        // Runs on both branches, so the dialog closes even while the permission request is still
        // pending.
        dialog.dismiss()
        return Unit
    }

    private fun invoke3(view: View): Any? {
        (target as SharePdfPreviewBottomDialog).dismiss()
        // Logged after the dialog is dismissed.
        AnalyticsTracker.logAction("share", "share_close")
        return Unit
    }

    private fun invoke4(view: View): Any? {
        val adapter = target as AiDocumentAdapter
        val listener = adapter.listener
        // With no listener attached, the click does nothing.
        if (listener != null) listener.onDoneClicked()
        return Unit
    }

    /** Copies the recognized text to the clipboard, then closes the dialog. */
    private fun invoke5(view: View): Any? {
        val dialog = target as SaveTextDialog
        val saveHelper = dialog.helper
        val text = saveHelper.pendingText
        // Only pending text is written to the clipboard and triggers the saved callback. The
        // editor notification, dismissal and logging below run even when the text is null.
        if (text != null) {
            val activity = saveHelper.activity
            val cm = activity.getSystemService("clipboard") as ClipboardManager
            // The clip label is the app-name string resource, and the clip content is the pending
            // text.
            cm.setPrimaryClip(ClipData.newPlainText(activity.getString(zalrorio.scan.pdf.scanner.free.R.string.common_label_app_name), text))
            showCopiedTip(activity)
            val doc = saveHelper.currentDocument
            val docs = saveHelper.currentDocuments
            val onSaved = DispatchFunction2(saveHelper, 0)
            // The helper is wrapped as DispatchFunction2 with id 0, and it runs only when both the
            // current document and the document list are non-null.
            if (doc != null && docs != null) onSaved.invoke(doc, docs)
        }
        dialog.editor.onSaved()
        dialog.dismiss()
        // The logged text is read from the dialog's ocrText rather than the helper's pendingText,
        // and an empty string logs nothing.
        val textValue = dialog.ocrText
        if (textValue.isNotEmpty()) {
            LogHelper.logEvent("ocr_export_copytext_", textValue, "log", "ocr_export")
        }
        return Unit
    }

    private fun invoke6(view: View): Any? {
        // If the host returns no activity, the click is ignored.
        val activity = (target as DialogHost).getHostActivity() ?: return Unit
        activity.startActivity(Intent(activity, GuideSubscribeAnimActivity::class.java))
        return Unit
    }

    private fun invoke7(view: View): Any? {
        // Fragment.getActivity is null while the fragment is detached; the starter then isn't
        // called.
        val host = (target as DebugFragment).activity ?: return Unit
        DefaultReaderClearActivity.ClearActivityStarter.start(host, 0)
        return Unit
    }

    /** Runs the tool when file access is granted, otherwise reports the missing permission. */
    private fun invokeDefault(view: View): Any? {
        // Without file access the fragment requests storage permission. With access but no
        // attached activity, nothing is loaded.
        val fragment = target as BaseToolsPDFFilesFragment
        if (PermissionUtils.hasFileAccess()) {
            val activity = fragment.activity
            if (activity != null) fragment.loadMediaFiles(activity)
        } else {
            fragment.requestStoragePermission()
        }
        return Unit
    }

    /** Toggles the target view between visible and gone. */
    private fun invoke8(view: View): Any? {
        val clearButton = target as View
        // 0 is View.VISIBLE and 8 is View.GONE. A visible view becomes gone, and any other state,
        // INVISIBLE (4) included, becomes visible.
        clearButton.visibility = if (clearButton.visibility == 0) 8 else 0
        return Unit
    }

    private fun invoke9(view: View): Any? {
        // The clicked view must be an AppCompatImageView or the click throws; the cast value is
        // not used afterwards.
        val view = view as AppCompatImageView
        val activity = target as AddSignatureActivity
        // Clears the list returned by signatureList(), then logs the event.
        activity.signatureList().clear()
        AnalyticsTracker.logAction("addsignature", "addsignature_clean")
        return Unit
    }

    private fun invoke10(view: View): Any? {
        val dialog = target as SignatureProcessDialog
        dialog.listener.onCancel()
        // The listener's onCancel runs first. Dismiss happens only when dismissible is false, so a
        // dialog with dismissible true stays open after this click.
        if (!dialog.dismissible) dialog.dismiss()
        return Unit
    }

    private fun invoke11(view: View): Any? {
        val signatureAddListener = (target as SignatureManagerView).signatureAddListener
        // A null add-listener makes the click a no-op.
        if (signatureAddListener != null) signatureAddListener.onSignatureClose()
        return Unit
    }

    /** Selects or deselects all pictures of the album. */
    private fun invoke12(view: View): Any? {
        val activity = target as PickPictureActivity
        val pictureAdapter = activity.photoAdapter
        if (pictureAdapter != null) {
            // Deselects all only when every picture is selected. Any partial selection, for
            // example 3 of 5, becomes all 5 selected.
            if (pictureAdapter.isAllSelected()) {
                pictureAdapter.selectAll(false)
            } else {
                pictureAdapter.selectAll(true)
            }
        }
        // Runs even when the adapter is null, so the select-all state is refreshed in every case.
        activity.updateSelectAllState()
        AnalyticsTracker.logAction("import", "import_album_all_click")
        return Unit
    }

    /** Opens the signature capture screen and closes the dialog. */
    private fun invoke13(view: View): Any? {
        val signDialog = target as SignDialog
        val host = signDialog.activity
        val intent = Intent(host, CaptureSignatureActivity::class.java)
        // The result callback is set before launching, so the returned result goes to
        // DispatchListener with id 8.
        host.resultCallback = DispatchListener(host, 8)
        host.resultLauncher.launch(intent)
        // Passing 0 for both animations shows the new screen without a transition.
        host.overridePendingTransition(0, 0)
        AnalyticsTracker.logAction("signature", "signature_add_select_scan")
        signDialog.dismiss()
        return Unit
    }

    private fun invoke14(view: View): Any? {
        val activity = target as ViewPictureActivity
        // Once import is done the click is ignored entirely: no result, no finish, no log.
        if (activity.isImportDone()) return Unit
        // The result code is set before finish so the calling screen receives it.
        activity.setResult(2567)
        activity.finish()
        AnalyticsTracker.logAction("import_imgdetail", "import_imgdetail_import_click")
        return Unit
    }

    private fun invoke15(view: View): Any? {
        val adapter = target as AiFolderAdapter
        // The adapter's own context is passed to openSearch.
        adapter.listener.openSearch(adapter.context)
        return Unit
    }

    private fun invoke16(view: View): Any? {
        val coverView = target as BaseCaptureCoverView
        // The view must be an AppCompatImageView. The cover view's return value becomes this
        // handler's result.
        return BaseCaptureCoverView.onIconClick(coverView, view as AppCompatImageView)
    }

    private fun invoke17(view: View): Any? {
        (target as PopupWindow).dismiss()
        return Unit
    }

    private fun invoke18(view: View): Any? {
        val coverView = target as CaptureCoverView
        // The view is passed uncast, and the result is returned to invoke's caller.
        return CaptureCoverView.onCoverClick(coverView, view)
    }

    private fun invoke19(view: View): Any? {
        val fragment = target as PDFFilesFragment
        val activity = fragment.activity
        if (activity != null) {
            fragment.openImportPicker(activity)
        }
        // Set even when no activity is attached and the picker was not opened.
        fragment.lastSource = "c"
        return Unit
    }

    /** Switches the capture screen to the document type sample and closes the guide. */
    private fun invoke20(view: View): Any? {
        val guideDialog = target as CaptureGuideDialog
        val captureActivity = guideDialog.captureCallback
        val captureCompat = captureActivity.activity
        val panelView = captureCompat.panelView
        // Inside this block, visibility refers to the demo view's own. It is made VISIBLE, its
        // title is hidden and its subtitle shown. The demo animation is posted 100 ms later with
        // DemoAnimTask id 6 only if the view is visible and animView is non-null.
        with(panelView.docTypeDemoView) {
            this.visibility = 0
            title?.visibility = 8
            subtitle?.visibility = 0
            if (visibility == 0) animView?.postDelayed(DemoAnimTask(this, 6), 100L)
        }
        panelView.captureRadarView.visibility = 0
        panelView.finishRadarView.visibility = 8
        // 4 is View.INVISIBLE, so the gallery layout is hidden but keeps its space in the layout.
        panelView.bottomOptionGalleryLayout.visibility = 4
        captureCompat.showSampleGuide(true)
        AnalyticsTracker.logAction("funnel_sample", "sample_shoot_show")
        guideDialog.dismiss()
        // One sample event is logged before dismissal and one after.
        AnalyticsTracker.logAction("funnel_sample", "sample_click_y")
        return Unit
    }

    /** Toggles italic text style. */
    private fun invoke21(view: View): Any? {
        val managerView = target as WPSTextEditManagerView
        val config = managerView.config
        // Replaces the config with a copy whose isItalic is flipped, for example false to true.
        // The listener is then told, and refreshState is called last so it reads the new config.
        managerView.config = config.copy(isItalic = !config.isItalic)
        val listener = managerView.editTextListener
        if (listener != null) listener.onItalicClick()
        managerView.refreshState()
        return Unit
    }

    /** Retakes the current page with the camera. */
    private fun invoke22(view: View): Any? {
        val activity = target as BaseCropActivity

        // Only the analytics event depends on retake being enabled; the retake itself proceeds
        // regardless.
        if (activity.isRetakeEnabled()) {
            AnalyticsTracker.logAction("crop", "crop_retake_click")
        }

        val storeManager = AiDocumentStore.storeFactory.getInstance(activity)
        // The raw image is deleted before the current page is checked, so it is removed even when
        // no capture screen is started.
        storeManager.deleteRawImage(activity)

        val currentPage = activity.getCurrentPage()
        if (currentPage != null) {
            val source = DocumentType.TYPE_RETAKE_CACHE_FROM_CROP
            val type = activity.cardType
            val pageIndex = activity.currentPage
            val intent = Intent(activity, CaptureActivity::class.java)
            intent.putExtra("mvchf", source.value)
            // Card type and page index are added only when cardType is non-null, while the page's
            // full path is always added.
            if (type != null) {
                intent.putExtra("weryey", type.value)
                intent.putExtra("reyweh", pageIndex)
            }
            intent.putExtra("treu", currentPage.getFullPath())
            activity.startActivityForResult(intent, 6678)
            activity.overridePendingTransition(0, 0)
        }
        return Unit
    }

    private fun invoke23(view: View): Any? {
        val activity = target as CutActivity

        // The click only opens the confirmation; deleting the page is left to DeletePageCallback.
        val listener = DeletePageCallback(activity)
        val dialog = SimpleConfirmDialog.SimpleLauncher.show(activity, listener)
        dialog.show()
        if (activity.isRetakeEnabled()) {
            AnalyticsTracker.logAction("crop", "crop_delete_click")
        }
        return Unit
    }

    /** Extracts the cropped signature in the background. */
    private fun invoke24(view: View): Any? {
        val activity = target as CutSignatureActivity
        val errorHandler = CutSignatureErrorHandler(activity)
        // Extraction runs on the IO dispatcher in the activity's lifecycle scope, with
        // errorHandler added to the coroutine context.
        LayoutHelper.getLifecycleScope(activity).launch(
            Dispatchers.IO + errorHandler,
            block = ExtractSignCoroutine(activity)
        )
        // Logged right after launch, before extraction finishes.
        AnalyticsTracker.logAction("scansignature", "signature_crop_done")
        return Unit
    }

    private fun invoke25(view: View): Any? {
        val dialog = target as ScanQuitDialog
        dialog.dismiss()
        // The dialog is dismissed before the listener receives false.
        dialog.listener.onResult(false)
        AnalyticsTracker.logAction("scanquit_ask", "scanquit_ask_click_yes")
        return Unit
    }

    private fun invoke26(view: View): Any? {
        (target as RateAppDialog).dismiss()
        return Unit
    }

    private fun invoke27(view: View): Any? {
        val dialog = target as RenameDialog
        // The listener receives false before the dialog is dismissed.
        dialog.listener.onConfirmed(false)
        dialog.dismiss()
        return Unit
    }

    private fun invoke28(view: View): Any? {
        val dialog = target as RenameDialog2
        // Cancel is reported to the listener before the dialog is dismissed.
        dialog.listener.onCancel()
        dialog.dismiss()
        return Unit
    }
}
