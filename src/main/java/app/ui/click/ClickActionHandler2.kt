/*
 * Runs the click action for one of many screens, dialogs and views, chosen by an integer action
 * type. Each instance holds a target object and an action type. When the click listener calls
 * invoke, the target is cast to the class that type expects, and that object's action runs. A
 * target of the wrong class throws ClassCastException. Any type outside 0–28 falls to the else
 * branch, which treats the target as PDFCompressMultipleResultActivity. ConfirmBottomSheetDialog,
 * for example, builds one with type 0 and passes it to ViewUtils.setThrottledClickListener.
 */
package app.ui.click

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.compat.EntrySourceHelper
import app.compat.PermissionUtils
import app.dialog3.RenameDialog
import app.dialog3.TextInfoDialog
import app.dialog8.RefuseGalleryPromptDialog
import app.dialog8.SettingGalleryPromptDialog
import app.dialogs.ActionBottomSheet
import app.fileutil.PrefsManager
import app.fragment.ShareSheetDialog
import app.fragment.SharePdfPreviewBottomDialog
import app.filedata.AppSettings
import app.home.AiFolderAdapter
import app.ai.dialog.ChoiceBottomSheetDialog
import app.ai.dialog.SelectedItemsDialog
import app.media.DispatchHandler
import app.pagesetup.dialog.PageSizeDialog
import app.pick.PickLimitUtils
import app.collection.CollectionUtils
import app.util.CollectionUtils2
import app.settings.pdf.PdfPageSizeListener
import app.sheet.ErrorDialog
import app.storage.StorageFilterSheet
import app.util.MathFunction
import app.wps.preview.BaseWordPreviewActivity
import app.pdfpicker.PdfPickerDialog
import files.process.ProcessFileUtil
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureCutAddActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository
import zalrorio.scan.pdf.scanner.free.logic.pick.detail.ViewSelectedPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraEraseTypeTryView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureDocCoverView
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.logic.filter.ModifyFilterValueView
import zalrorio.scan.pdf.scanner.free.logic.file.FileActionDialog
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity
import zalrorio.scan.pdf.scanner.free.main.more.SettingFragment
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressMultipleResultActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showLimitToast
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import zalrorio.scan.pdf.scanner.free.wps.widget.WPSTextEditUndoRedoView
import java.io.File

/**
 * 点击事件动作处理器
 */
class ClickActionHandler2(
    val target: Any,
    val actionType: Int
) : Function1<View, Any?> {
    /**
     * Type 13 passes the clicked view on, and types 18, 25 and 28 cast it. logParam and
     * withUnderscore are declared for the whole when, but only types 1 and 14 use them. Every type
     * returns Unit except 13 and the early return in type 6.
     */
    override fun invoke(view: View): Any? {
        var logParam: String? = null
        var withUnderscore: String? = ""
        when (actionType) {
            // ConfirmBottomSheetDialog's exit button uses this type, so the click only dismisses
            // the dialog.
            0 -> {
                val dialog = target as ConfirmBottomSheetDialog
                dialog.dismiss()
            }

            1 -> {
                val dialog = target as SharePdfPreviewBottomDialog
                val adapter = dialog.previewAdapter
                // With no preview adapter, sharing and its event are skipped, but the dialog is
                // still dismissed and share_PDF_click is still logged.
                if (adapter != null) {
                    val selectedList = adapter.collectSelectedFiles()
                    AnalyticsTracker.logAction(
                        "corefeature_use",
                        "feature_entry_click_sharescan_pdf"
                    )
                    dialog.shareState.shareFiles(selectedList, null)
                }
                dialog.dismiss()
                // The source is logged as a suffix with a separator. For example, source "home"
                // gives "_home", while an empty source gives "" so no stray underscore is added.
                withUnderscore = if (dialog.source.isNotEmpty()) {
                    "_" + dialog.source
                } else {
                    ""
                }
                DispatchHandler.logConcat(
                    "share_PDF_click",
                    withUnderscore,
                    "log",
                    "share"
                )
            }

            2 -> {
                // The event is logged first. With a null shareListener, the click only logs.
                AnalyticsTracker.logAction("sub_firstshare", "fs_share_click_y")
                (target as ShareSheetDialog).shareListener?.onShare()
            }

            3 -> {
                // Toggles the bound view, not the clicked one
                val boundView = target as View
                // Any non-zero state (INVISIBLE or GONE) becomes VISIBLE (0), and VISIBLE becomes
                // GONE (8). The toggle therefore never yields INVISIBLE.
                boundView.visibility = if (boundView.visibility != 0) 0 else 8
            }

            4 -> {
                val baseDraw = target as BaseSignatureActivity
                // Nothing happens unless a redo is available. The group moves onto the undo stack
                // before group.redo runs, so the next undo pops this same group.
                if (baseDraw.canRedo()) {
                    baseDraw.setBusy(false)
                    baseDraw.hideSignPopup()
                    val group = baseDraw.redoStack.pop()
                    baseDraw.undoStack.push(group)
                    group.redo(baseDraw)
                    baseDraw.scheduleStackUpdate()
                    baseDraw.onStackUpdated()
                    // The restore event is logged only while busyFlag is set. Clearing the flag
                    // afterwards stops later redos from logging until something sets it again.
                    if (baseDraw.busyFlag) {
                        AnalyticsTracker.logAction(
                            "signature",
                            "signature_restore_click"
                        )
                        baseDraw.busyFlag = false
                    }
                }
            }

            5 -> {
                var cropImageView = target as PickPictureCutAddActivity
                var checkBox = cropImageView.selectAllHelper
                // This flips the helper's all-selected state. When the helper is null, only
                // updateSelectAllState runs.
                if (checkBox != null) {
                    if (checkBox.isAllSelected()) {
                        checkBox.setAllSelected(false)
                    } else {
                        checkBox.setAllSelected(true)
                    }
                }
                cropImageView.updateSelectAllState()
            }

            6 -> {
                var pickPreviewActivity = target as ViewSelectedPictureActivity
                val selected = pickPreviewActivity.selectStateIV.isSelected
                // The limit is checked only when selecting, so deselecting is never blocked. For
                // example, with maxCount 9 and 9 pictures already selected, a toast shows and the
                // method returns before anything changes.
                if (!selected && PickLimitUtils.hasLimit(pickPreviewActivity.pickConfig)) {
                    val size = PickPictureRepository.getInstance().selectedList.size
                    val maxCount = pickPreviewActivity.pickConfig.maxCount
                    if (size >= maxCount) {
                        showLimitToast(maxCount, pickPreviewActivity)
                        return Unit
                    }
                }
                val stateView = pickPreviewActivity.selectStateIV
                // The icon flips first. The repository change below is decided by
                // photoItem.selected, not by the icon, so the two are worked out separately.
                stateView.isSelected = !stateView.isSelected
                // An index past the end of photoList gives null. The repository update is then
                // skipped, but the thumbnail and the count are still refreshed.
                val photoItem = if (pickPreviewActivity.currentIndex < pickPreviewActivity.photoList.size) {
                    pickPreviewActivity.photoList[pickPreviewActivity.currentIndex]
                } else {
                    null
                }
                if (photoItem != null) {
                    if (!photoItem.selected) {
                        PickPictureRepository.getInstance().addSelected(photoItem)
                    } else {
                        PickPictureRepository.getInstance()
                            .removeSelected(photoItem)
                    }
                }
                pickPreviewActivity.photoThumbRCVAdapter.notifyItemChanged(pickPreviewActivity.currentIndex)
                pickPreviewActivity.refreshSelectedCount()
                // The event name is read after the toggle, so it reflects the new state.
                val logName = if (pickPreviewActivity.selectStateIV.isSelected) {
                    "import_preview_check"
                } else {
                    "import_preview_cancel"
                }
                AnalyticsTracker.logAction("import_preview", logName)
            }

            7 -> {
                val adapter = target as AiFolderAdapter
                adapter.listener.showBanner(adapter.context)
                AnalyticsTracker.logAction("exceed", "exceed_card_click")
            }

            8 -> {
                AnalyticsTracker.logAction("home", "home_remove_click")
                SubscribeBaseActivity.startWithDefaults(
                    target as MainActivity,
                    5,
                    "removeads_home"
                )
            }

            9 -> {
                val dialog = target as ChoiceBottomSheetDialog
                // The dialog is dismissed before the listener runs. With a null listener, the
                // click only dismisses.
                dialog.dismiss()
                val listener = dialog.listener
                listener?.onSecondOption()
            }

            10 -> {
                val dialog = target as SelectedItemsDialog
                dialog.dismiss()
            }

            11 -> {
                val baseCaptureCoverView = target as BaseCaptureCoverView
                // The listener is told about the close before the cover is hidden.
                baseCaptureCoverView.coverListener?.onCoverClose()
                baseCaptureCoverView.hideCover()
            }

            12 -> {
                (target as CameraEraseTypeTryView).listener?.onTryClick()
            }

            // The result of onCaptureClick is returned as-is, and the final return Unit is
            // skipped.
            13 -> return CaptureDocCoverView.onCaptureClick(target as CaptureDocCoverView, view)
            14 -> {
                val baseWordPreviewActivity = target as BaseWordPreviewActivity
                val fileModel = baseWordPreviewActivity.fileModel
                // logParam stays null when there is no file model. The share below reads fileModel
                // again and is skipped if it is null.
                if (fileModel != null) {
                    logParam = MathFunction.getFileTypeName(fileModel)
                }
                DispatchHandler.logConcat(
                    "read_share_click_",
                    logParam,
                    "log",
                    "files_readpage"
                )
                val fileModel2 = baseWordPreviewActivity.fileModel
                if (fileModel2 != null) {
                    ProcessFileUtil.shareFiles(
                        baseWordPreviewActivity,
                        CollectionUtils.toList(arrayOf(fileModel2.getFile()))
                    )
                }
            }

            15 -> {
                // After this cast, target is smart-cast to WPSPreviewActivity, which is why
                // target.startConvert() compiles.
                val granted = PermissionUtils.hasFilePermission(target as WPSPreviewActivity)
                if (!granted) {
                    val wpsActivity = target
                    // Request code 1009 is passed both to the permission request and to whichever
                    // prompt is shown. Result 2 shows the refuse prompt and 3 shows the settings
                    // prompt; any other result shows nothing.
                    val result = PermissionUtils.requestFilePermission(wpsActivity, 1009, true)
                    if (result == 2) {
                        RefuseGalleryPromptDialog.Launcher.show(wpsActivity, 1009)
                            .show()
                    } else if (result == 3) {
                        SettingGalleryPromptDialog.Launcher.show(wpsActivity, 1009).show()
                    }
                } else {
                    // Conversion starts only when permission was already granted. The click event
                    // below is logged in either case.
                    target.startConvert()
                }
                AnalyticsTracker.logAction(
                    "wps_preview",
                    "wps_preview_convert_click_word_tools"
                )
            }

            16 -> {
                val actionBottomSheet = target as ActionBottomSheet
                // Confirm runs before dismiss. The flag is then recorded twice: in reservedFlag10
                // on AppSettings, and as "pb_imptigs" in the prefs obtained from the settings'
                // context.
                actionBottomSheet.actions.onConfirm()
                actionBottomSheet.dismiss()
                val settings = AppSettings.getInstance(actionBottomSheet.activity)
                settings.reservedFlag10 = true
                val prefsFactory = PrefsManager.Factory
                val prefs = prefsFactory.get(settings.context)
                PrefsManager.putBoolean2(
                    prefs,
                    "pb_imptigs",
                    true
                )
            }

            17 -> {
                val pdfPickerDialog = target as PdfPickerDialog
                // The callback is notified before the dialog is cancelled.
                pdfPickerDialog.callback.onCancel()
                pdfPickerDialog.cancel()
            }

            18 -> {
                // This cast only asserts the clicked view's type and throws if it is something
                // else; the view is not used afterwards.
                view as AppCompatImageView
                val wpsTextEditManagerView = target as WPSTextEditManagerView
                val secondaryToolbar = wpsTextEditManagerView.secondaryToolbar
                // The secondary toolbar is hidden whatever the primary toolbar's state.
                secondaryToolbar?.visibility = View.GONE
                val primaryToolbar = wpsTextEditManagerView.primaryToolbar
                var buttonSelected = true
                // primaryShown is the primary toolbar's state before the toggle. Visible becomes GONE and
                // the extra button is deselected. Hidden or absent becomes visible, or stays
                // absent, and the button is selected.
                val primaryShown = primaryToolbar != null && primaryToolbar.visibility == 0
                if (primaryShown) {
                    buttonSelected = false
                }
                primaryToolbar?.visibility = if (!primaryShown) 0 else 8
                val textEditListener = wpsTextEditManagerView.editTextListener
                textEditListener?.onToolbarToggle()
                wpsTextEditManagerView.extraButton?.isSelected = buttonSelected
            }

            19 -> {
                val fileActionDialog = target as FileActionDialog
                // The listener's onConfirm runs before the dialog closes.
                fileActionDialog.listener.onConfirm()
                fileActionDialog.dismiss()
            }

            20 -> {
                val dialog = target as TextInfoDialog
                dialog.dismiss()
            }

            21 -> {
                val dialog = target as RenameDialog
                // Cancel is reported to the listener before the dismiss.
                dialog.listener.onCancel()
                dialog.dismiss()
            }

            22 -> {
                val wpsTextEditUndoRedoView = target as WPSTextEditUndoRedoView
                val listener = wpsTextEditUndoRedoView.listener
                // With a null listener, the click does nothing.
                listener?.onSelectD()
            }

            23 -> {
                val settingPDFActivity = target as SettingPDFActivity
                val settings = AppSettings.getInstance(settingPDFActivity)
                // The dialog opens on the page size currently stored in AppSettings. setup must
                // run before show.
                val pageSizeDialog = PageSizeDialog(
                    settingPDFActivity,
                    settings.getPdfPageSize(),
                    PdfPageSizeListener(settingPDFActivity)
                )
                pageSizeDialog.setup()
                pageSizeDialog.show()
            }

            24 -> {
                val fragment = target as SettingFragment
                val activity = fragment.context
                // context is null when the fragment is not attached. Navigation is then skipped,
                // but the settings event is still logged.
                if (activity != null) {
                    activity.startActivity(
                        Intent(
                            activity,
                            SettingPDFActivity::class.java
                        )
                    )
                }
                AnalyticsTracker.logAction("settings", "settings_scan")
            }

            25 -> {
                // This is a type check on the clicked view only.
                view as AppCompatTextView
                val filterAdjustment = target as FilterAdjustment
                // The removal is logged before removeFilter runs.
                filterAdjustment.eventLogger.logEvent("filter_remove_click", "")
                filterAdjustment.filterController.removeFilter()
            }

            26 -> {
                val modifyFilterValueView = target as ModifyFilterValueView
                // Both arguments to onPanelClose are passed as false.
                modifyFilterValueView.listener?.onPanelClose(false, false)
            }

            27 -> {
                val storageFilterSheet = target as StorageFilterSheet
                AnalyticsTracker.logAction(
                    "storage_filter",
                    "storage_filter_click_cancel"
                )
                storageFilterSheet.dismiss()
            }

            28 -> {
                view as AppCompatTextView
                (target as ErrorDialog).listener?.onSkip()
            }

            else -> {
                // Every action type not listed above lands here, so the target must be this
                // activity.
                val activity = target as PDFCompressMultipleResultActivity
                val name = EntrySourceHelper.getSource(activity)
                AnalyticsTracker.logAction(
                    "compress",
                    "compress_open_click_tools_$name"
                )
                // Only the first result item is opened. With an empty list, nothing happens after
                // logging.
                val outputItem = CollectionUtils2.firstOrNull(activity.toolsCompressResultAdapter.dataList)
                if (outputItem != null) {
                    // A null or empty compressPath falls back to originPath. For example,
                    // compressPath null and originPath "/x.pdf" opens "/x.pdf".
                    val filePath = if (outputItem.compressPath.orEmpty().isEmpty()) {
                        outputItem.originPath
                    } else {
                        outputItem.compressPath.orEmpty()
                    }
                    // A path that no longer exists on disk shows the failure toast instead of
                    // opening the reader.
                    if (File(filePath).exists()) {
                        PDFReaderActivity.start(
                            activity,
                            null,
                            filePath,
                            5373
                        )
                    } else {
                        showToast(
                            activity,
                            activity.getString(R.string.str_failed_name)
                        )
                    }
                }
            }
        }
        return Unit
    }
}
