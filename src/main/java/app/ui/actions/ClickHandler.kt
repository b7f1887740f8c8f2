/*
 * Runs one of many click actions from a single Function1 callback shared by screens, dialogs and
 * views. The constructor fixes the object to act on and a case number, and each invoke call casts
 * that object to the concrete type its case expects before running the action. The invoke argument
 * is read only by the cases that need it, as a Bitmap or a Boolean; the rest ignore it. Most cases
 * also log an analytics event, and several start coroutines on the target's scope, so sharing,
 * saving or rotating can still be running after invoke returns. Any index not matched from 0 to 28
 * falls to the last branch, which handles the merge-sort screen.
 */
package app.ui.actions

import android.content.Intent
import android.graphics.Bitmap
import android.os.StatFs
import androidx.appcompat.app.signature.SignatureImageViewGroup
import app.ai.dialog.InfoBottomSheetDialog
import app.ai.file.rotateAiImage
import app.batch.adapter.rotateFile
import app.ai.filter.CropCache
import app.analytics.AnalyticsTracker
import app.compat.FilterLabels
import app.compat.ToolsEntryTracker
import app.confirm.ConfirmDialog
import app.crop.BaseCropActivity
import app.dialog3.NoticeDialog
import app.dialog3.RenameDialog2
import app.dialog6.RenameFileDialog
import app.fragment.ShareFileDialog
import app.fragment.SharePdfPreviewBottomDialog
import app.fragment.SheetFragment
import app.iap.IapRepo
import app.media.DispatchHandler
import app.pack.MonotonicClock
import app.rename.RenameActionHandler
import app.share.MultiCallbackListener
import app.signdialog.SignDialog
import app.storage.StorageInfoSheet
import app.storage.StorageSettingsOpener
import app.ui.click.ClickActionHandler
import app.ui.dispatch.FeedbackLauncher
import app.view.util.MiscDispatcher
import app.wps.preview.BaseWordPreviewActivity
import app.pick.PickLimitUtils
import feedback.FeedbackUtils
import files.process.ProcessFileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraIDCardTypeCoverView
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository
import zalrorio.scan.pdf.scanner.free.logic.pick.detail.ViewPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.Signature142Activity
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureImageAdapter
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressMultipleResultActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressSingleResultActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.term.TermOfUseActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showLimitToast
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderSetActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView
import zalrorio.scan.pdf.scanner.free.wps.widget.WPSTextEditUndoRedoView

// One click callback shared by many screens; `index` selects the action run on `target`.
class ClickHandler(
    val target: Any,
    val index: Int
) : Function1<Any?, Unit> {

    /**
     * Each branch casts target without a type check, so an index paired with the wrong kind of
     * target throws ClassCastException at the cast; the suppressions cover these casts and the
     * mixed when results.
     */
    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY", "LocalVariableName")
    override fun invoke(p1: Any?) {
        when (index) {
            0 -> {
                (target as TermOfUseActivity).onBackPressed()
            }
            1 -> {
                val activity = target as FeedTransActivity
                // The subject puts both trimmed inputs on two labelled lines, e.g. a wrong input
                // of "abc " and a correct input of " xyz" give "Wrong translation: abc", a
                // newline, then "Correct translation: xyz"; the email body is passed as null.
                val subject = "Wrong translation: " + activity.wrongTranslationInput.text.toString().trim() +
                    "\nCorrect translation: " +
                    activity.correctTranslationInput.text.toString().trim()
                FeedbackUtils.sendFeedbackEmail(activity, "support@feedback.example", subject, null)
                AnalyticsTracker.logAction("settings", "settings_tslterro_submit")
            }
            2 -> {
                val dialog = target as ShareFileDialog
                val selectedFiles = dialog.selectedItems
                val helper = dialog.helper

                // Sharing runs in a coroutine on the main dispatcher of the helper's activity, so
                // the dialog is dismissed on the next lines without waiting for the share to
                // finish.
                helper.activity.launch(Dispatchers.Main) {
                    helper.sharePictures(selectedFiles, -1)
                }
                dialog.dismiss()
                // An empty sourceTag adds no suffix to the event; a tag of "home" would give
                // "_home".
                val suffix = if (dialog.sourceTag.isNotEmpty()) "_" + dialog.sourceTag else ""
                DispatchHandler.logConcat("share_jpg_click", suffix, "log", "share")
            }
            3 -> {
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sharescan_pdf")
                val dialog = target as SharePdfPreviewBottomDialog
                val previewAdapter = dialog.previewAdapter
                // With no preview adapter nothing is shared, but the dialog is still dismissed and
                // the email click still logged.
                if (previewAdapter != null) {
                    val files = previewAdapter.collectSelectedFiles()
                    val shareState = dialog.shareState
                    shareState.activity.launch(Dispatchers.Main) {
                        shareState.sharePdfByEmail(files)
                    }
                }
                dialog.dismiss()
                AnalyticsTracker.logAction("share", "share_email_click")
            }
            4 -> {
                AnalyticsTracker.logAction("sub_sharelimit", "sharelimit_click")
                val callback = (target as SheetFragment).subscribeCallback
                if (callback != null) {
                    val helper = callback.helper
                    // The result callback is stored on the activity before the subscription screen
                    // is launched, so the result reaches a MultiCallbackListener holding the
                    // helper and the pending share items.
                    val intent = SubscribeBaseActivity.Launcher.createIntent(helper.activity, 6, "share")
                    val activity = helper.activity
                    activity.resultCallback = MultiCallbackListener(0, helper, callback.shareItems)
                    activity.resultLauncher.launch(intent)
                }
            }
            5 -> {
                (target as NoticeDialog).dismiss()
            }
            6 -> {
                // A detached fragment has no activity, and then the click does nothing.
                val activity = (target as DebugFragment).activity ?: return
                activity.startActivity(
                    Intent(activity, DefaultReaderSetActivity::class.java)
                        .putExtra("REQUET_EXTRA_FILE_MODEL", "")
                        .setFlags(268435456)
                )
            }
            7 -> {
                val activity = target as AddSignatureActivity
                // Passing 0 for both animations right after finish closes the screen with no
                // transition.
                activity.finish()
                activity.overridePendingTransition(0, 0)
            }
            8 -> {
                // Here the invoke argument must be the new signature Bitmap; any other value
                // throws at the cast.
                val bitmap = p1 as Bitmap
                (target as SignatureImageViewGroup).refreshSignatureBitmap(bitmap)
            }
            9 -> {
                val activity = target as Signature142Activity
                // featureSignUsed makes the feature_ok_sign event fire once per activity instance,
                // however many times this runs.
                if (!activity.featureSignUsed) {
                    activity.featureSignUsed = true
                    AnalyticsTracker.logAction("corefeature_use", "feature_ok_sign")
                }
                activity.setBusy(false)
                // Every page's signature list is flattened and null entries are dropped before the
                // statistics are reported.
                activity.reportSignStats(activity.pageSignatureLists.flatten().filterNotNullTo(ArrayList()))
                // When signatures exist and the purchase key from remote config is not owned, the
                // image chooser opens instead of saving; otherwise, including when there are no
                // signatures, the feature is marked done and the signatures are saved.
                if (activity.hasAnySignatures() &&
                    !IapRepo.factory.get(activity).purchased(RemoteConfig.companion.get().getPurchaseKey(activity))
                ) {
                    activity.launchImageChooser()
                } else {
                    ToolsEntryTracker.markFeatureDone(activity)
                    activity.saveSignatures()
                }
            }
            10 -> {
                (target as SignatureImageAdapter).listener.onAddSignature()
            }
            11 -> {
                (target as SignDialog).dismiss()
            }
            12 -> {
                val activity = target as ViewPictureActivity
                // An index at or past the end of the list yields null, and the click then does
                // nothing.
                val model = if (activity.currentIndex >= activity.photoModelList.size) {
                    null
                } else {
                    activity.photoModelList.get(activity.currentIndex)
                }
                if (model != null) {
                    // A model with an empty path only shows a toast and leaves the selection
                    // unchanged.
                    if (model.path.isEmpty()) {
                        showToast(activity, activity.getString(2131887653))
                        return
                    }
                    // The limit is checked only when selecting, not when deselecting: with
                    // maxCount 9 and 9 pictures already in the repository, a tenth selection shows
                    // the limit toast and returns.
                    if (!activity.selectStateIV.isSelected && PickLimitUtils.hasLimit(activity.limit)) {
                        val repo = PickPictureRepository.AppSingleton.get()
                        if (repo.selectedList().size >= activity.limit.maxCount) {
                            showLimitToast(activity.limit.maxCount, activity)
                            return
                        }
                    }
                    // The checkmark flips first, while the repository add or remove is chosen from
                    // the model's own selected flag; the thumbnail at currentIndex and the title
                    // are then refreshed.
                    activity.selectStateIV.isSelected = !activity.selectStateIV.isSelected
                    if (!model.selected) {
                        PickPictureRepository.AppSingleton.get().add(model)
                    } else {
                        PickPictureRepository.AppSingleton.get().remove(model)
                    }
                    activity.photoThumbRCVAdapter.notifyItemChanged(activity.currentIndex)
                    activity.refreshTitle()
                    if (activity.selectStateIV.isSelected) {
                        AnalyticsTracker.logAction("import_imgdetail", "import_imgdetail_check")
                    } else {
                        AnalyticsTracker.logAction("import_imgdetail", "import_imgdetail_cancel")
                    }
                }
            }
            13 -> {
                // Here the argument must be a Boolean: false updates the state to false at once,
                // while true only installs a pending Listener for the activity.
                val isOpen = p1 as Boolean
                val activity = target as MainActivity
                if (!isOpen) {
                    activity.updateState(false)
                } else {
                    activity.pendingListener = MainActivity.Listener(activity)
                }
            }
            14 -> {
                (target as InfoBottomSheetDialog).dismiss()
            }
            15 -> {
                val view = target as CameraIDCardTypeCoverView
                view.refreshCover()
                view.listener?.onAction()
                // Cover type 10 logs as "ID", 11 as "passport" and any other value as "general",
                // appended to the event prefix.
                val tag = when (view.coverType) {
                    10 -> "ID"
                    11 -> "passport"
                    else -> "general"
                }
                MiscDispatcher.logNamedEvent("camera_make_click_", tag, "log", "camera_shoot")
            }
            16 -> {
                FeedbackLauncher.startFeedbackActivity(target as BaseWordPreviewActivity, 2054, 3245)
            }
            17 -> {
                val dialog = target as ConfirmDialog
                // The confirm listener, when set, runs before the dialog is dismissed.
                dialog.listener?.onConfirm()
                dialog.dismiss()
            }
            18 -> {
                val view = target as WPSTextEditManagerView
                // A missing toggle counts as not selected, so onKeyboardClick receives true.
                view.editTextListener?.onKeyboardClick(!(view.keyboardToggle?.isSelected ?: false))
            }
            19 -> {
                (target as BaseCropActivity).restartCrop()
            }
            20 -> {
                val activity = target as BatchEditAiDocumentActivity
                val adapter = activity.fileAdapter
                // judgeRunning is set and the crop cache refreshed before any file is rotated.
                adapter.judgeRunning = true
                CropCache.refresh(activity)
                // With no aiDocument the loop is skipped, but the save, reset and logging below
                // still run.
                activity.aiDocument?.getFileListForContext(activity)?.forEach { file ->
                    rotateAiImage(file, activity, false, true)
                    // Edit times must strictly increase, even within the same millisecond.
                    var currentTimeMillis = System.currentTimeMillis()
                    val lastTime = MonotonicClock.lastTime
                    // If lastTime is 1000 and the clock also reads 1000, the file gets 1001 and
                    // lastTime becomes 1001; a reading of 1005 would be used as it is.
                    if (currentTimeMillis > lastTime) {
                        MonotonicClock.lastTime = currentTimeMillis
                    } else {
                        currentTimeMillis = 1L + lastTime
                        MonotonicClock.lastTime = currentTimeMillis
                    }
                    file.lastEditTime = currentTimeMillis
                }
                // Saving runs on the IO dispatcher and is not awaited, so the pending flag is
                // cleared and the adapter reset while the save may still be in progress.
                activity.launch(Dispatchers.IO) {
                    activity.saveBatchEdits()
                }
                activity.hasPendingChanges = false
                val refreshedAdapter = activity.fileAdapter
                refreshedAdapter.resetBatch()
                // When the batch preview has a current file, that file is rotated in the preview's
                // own scope.
                activity.batchPreview?.let { inner ->
                    inner.currentFile?.let { file ->
                        inner.scope.launch {
                            inner.rotateFile(file)
                        }
                    }
                }
                AnalyticsTracker.logAction("batchedit", "batchedit_left_click")
            }
            21 -> {
                (target as RenameDialog2).dismiss()
            }
            22 -> {
                val view = target as WPSTextEditUndoRedoView
                // Nothing happens unless canRestore is true; the restore event is logged only
                // while restoreShown is true, and that flag is cleared before onSelectC runs, so
                // repeated clicks log the event once.
                if (view.canRestore) {
                    if (view.restoreShown) {
                        AnalyticsTracker.logAction("wordedit", "wordedit_restore_click")
                    }
                    view.restoreShown = false
                    view.listener?.onSelectC()
                }
            }
            23 -> {
                (target as SettingPDFActivity).finish()
            }
            24 -> {
                AnalyticsTracker.logAction("storage", "storage_click_free")
                val sheet = target as StorageInfoSheet
                // The settings opener receives a ClickActionHandler bound to the same sheet; ads
                // for the sheet's activity are then disabled before the sheet's primary listener
                // runs.
                StorageSettingsOpener.openStorageSettings(sheet.activity, ClickActionHandler(sheet, 29))
                AdController.instance.getAd(sheet.activity).enabled = false
                sheet.listener?.onPrimary()
            }
            25 -> {
                (target as PDFCompressMultipleResultActivity).finish()
            }
            26 -> {
                val activity = target as PDFCompressSingleResultActivity
                // The entry source tag is appended to the event name, so each tools entry point is
                // counted apart.
                AnalyticsTracker.logAction(
                    "compress",
                    "compress_share_click_tools_" + ToolsEntryTracker.getSourceTag(activity)
                )
                // The single result file is wrapped in a one-item list for the multi-file share
                // call.
                ProcessFileUtil.shareMultiFiles(activity, arrayListOf(activity.resultFile!!))
            }
            27 -> {
                (target as ImportFilesActivity).setPanelExpanded(true)
            }
            28 -> {
                (target as ToolsEditMergeActivity).onBackPressed()
            }
            else -> {
                val activity = target as ToolsEditMergeSortDocActivity
                // Any exception from StatFs or the remote config read makes canSave true, so a
                // failed storage check never blocks the merge.
                val canSave = runCatching {
                    val availableBytes = StatFs(activity.filesDir.absolutePath).availableBytes
                    val limit = RemoteConfig.companion.get().getMinStorageMb(activity)
                    val hasLimit = limit != 0L
                    // A limit of 0 turns the check off; otherwise the limit is in megabytes, so 50
                    // gives a threshold of 52,428,800 bytes and saving needs strictly more than
                    // that available.
                    val threshold = 1024L * 1024L * limit
                    if (!hasLimit) true else availableBytes > threshold
                }.getOrElse { true }

                if (canSave) {
                    val defaultName = FilterLabels.buildDefaultFileName(activity, false)
                    // The default name is made unique within the current folder before it is
                    // offered in the rename dialog.
                    val fileName = activity.fileDataRepo.makeUniqueName(defaultName, activity.currentFolder)
                    RenameFileDialog.create(
                        activity,
                        ToolsMergeFilesActivity.MergeType.SCAN,
                        fileName,
                        ToolsEditMergeSortDocActivity.Callback(activity),
                        RenameActionHandler(activity, 5)
                    ).show()
                    AnalyticsTracker.logAction("tools_pass", "tools_pass_done_merge")
                    AnalyticsTracker.logAction("merge", "merge_sort_done")
                    AnalyticsTracker.logAction("merge", "merge_rename_show")
                } else {
                    // On low storage the storage sheet is shown instead, with no rename dialog and
                    // no merge events.
                    StorageInfoSheet.StorageSheetFactory.showSheet(activity, null).show()
                }
            }
        }
    }
}
