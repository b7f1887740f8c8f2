/*
 * Routes many UI callbacks through one Function1, and the integer idx fixed at construction picks
 * which action runs against the receiver object. Each branch first casts receiver to the type it
 * expects, so pairing an idx with the wrong receiver throws ClassCastException. Most branches
 * ignore the argument p1, while branch 5 reads it as a Bitmap and branch 13 reads it as a View.
 * Branches dismiss dialogs, finish activities, persist settings or notes, toggle view state and
 * log analytics events. Every branch returns Unit except branch 13, which returns the result of
 * CaptureDocCoverView.handleClick.
 */
package app.ui.click

import norrelia.SplashLayoutConfig
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.log.Logger2
import app.ai.dialog.ChoiceBottomSheetDialog
import app.ai.dialog.SelectedItemsDialog
import app.ai.rename.AiFolderListViewInterface
import app.analytics.AnalyticsTracker
import app.batch.adapter.BatchFilterListener
import app.dialog3.AiDocumentDetailDialog
import app.dialog3.RateAppDialog
import app.dialog3.RenameDialog
import app.dialog3.RenameDialog2
import app.dialog4.ItemDetailDialog
import app.dialogs.ActionBottomSheet
import app.filedata.AppDataStore
import app.filedata.AppSettings
import app.image.ImageQuality
import app.filter.AdjustFilterModel
import app.filter.AdjustFilterUtils
import app.fileutil.PrefsManager
import app.fragment.ShareFileDialog
import app.fragment.ShareSheetDialog
import app.iap.IapRepo
import app.filter.FilterType
import app.ai.AppConfig
import app.misc.MiscUtils
import app.pdfpicker.PdfPickerDialog
import app.result.ActivityResultHandler
import app.sydanor.QualityBottomSheet
import app.textedit.PopupHelper
import app.view.util.MiscDispatcher
import app.wps.preview.BaseWordPreviewActivity
import app.wps.preview.BaseWpsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraEraseTypeTryView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureDocCoverView
import zalrorio.scan.pdf.scanner.free.logic.file.FileActionDialog
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.logic.file.note.AiDocumentNoteActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureBaseActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureCutAddActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.finishSelectAndReturnResult
import zalrorio.scan.pdf.scanner.free.logic.pick.detail.ViewSelectedPictureActivity
import zalrorio.scan.pdf.scanner.free.main.more.ScanSettingsActivity
import zalrorio.scan.pdf.scanner.free.main.more.SettingFragment
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderClearActivity
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView

/** Shared callback whose action on [receiver] is chosen by [idx]. */
class ViewClickHandler(
    val receiver: Any?,
    val idx: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // idx is matched against the literals 0 through 28, and any other value, negatives
        // included, falls through to the SettingFragment branch at the end.
        when (idx) {
            0 -> {
                (receiver as ConfirmBottomSheetDialog).dismiss()
            }
            1 -> {
                run {
                    val fragment = receiver as ShareFileDialog
                    val activity = fragment.activity
                    // The subscription screen opens only when shouldShowPurchase returns false for
                    // the region flag from RemoteConfig; when it returns true, the files are
                    // shared directly.
                    if (!IapRepo.factory.getInstance(activity).shouldShowPurchase(RemoteConfig.companion.getInstance().isSupportSubscriptionRegion(activity))) {
                        val intent = SubscribeBaseActivity.Launcher.createIntent(
                            activity = activity,
                            source = 7,
                            productId = "wm3",
                        )
                        // The result callback is set on the activity before the launcher fires, so
                        // the result returned from the subscription screen goes to an
                        // ActivityResultHandler built with this fragment and idx 3.
                        activity.resultCallback = ActivityResultHandler(fragment, 3)
                        activity.resultLauncher.launch(intent)
                    } else {
                        fragment.shareFiles(fragment.fileList, fragment.shareText)
                    }
                    // This action is logged on both paths, whether the subscription screen opened
                    // or the files were shared.
                    AnalyticsTracker.logAction("share", "share_remove_click")
                }
            }
            2 -> {
                AnalyticsTracker.logAction("sub_firstshare", "fs_share_click_n")
                val dialog = receiver as ShareSheetDialog
                val callback = dialog.callback
                // The callback read above is not used here, and shareNow is called on the dialog
                // directly.
                dialog.shareNow()
            }
            3 -> {
                val activity = (receiver as DebugFragment).activity
                // Fragment.activity is null when the fragment is not attached, and in that case
                // nothing is started.
                activity?.let {
                    DefaultReaderClearActivity.ClearActivityStarter.start(
                        activity = it,
                        debugType = 2,
                    )
                }
            }
            4 -> {
                val d = receiver as QualityBottomSheet
                // The selected quality is read once and then used for both the stored setting and
                // the callback.
                val selectedQuality = d.adapter.selectedQuality
                // The PDF share reads the quality from the settings (SharePdfProcessingCoroutine).
                AppSettings.getInstance(d.context).setPdfFileSize(selectedQuality)
                // The callback runs after the setting is written, so code that reads the setting
                // during onSizeSelected sees the new value.
                d.shareCallbacks.onSizeSelected(selectedQuality)
                d.dismiss()
                // The when below is an argument expression, so it must cover every
                // ImageQuality. Adding a value fails compilation until a label is given here.
                MiscDispatcher.logNamedEvent(
                    "share_filequality_click_",
                    when (d.adapter.selectedQuality) {
                        // For example, when MEDIUM is selected, the event is logged with the
                        // prefix "share_filequality_click_" and the label "regular".
                        ImageQuality.MEDIUM -> "regular"
                        ImageQuality.ORIGINAL -> "max"
                        ImageQuality.SMALL -> "low"
                    },
                    "log",
                    "share_filequality",
                )
            }
            5 -> {
                run {
                    (receiver as SignatureImageViewGroup).refreshSignatureBitmap(p1 as Bitmap)
                }
            }
            6 -> {
                run {
                    (receiver as PickPictureBaseActivity).onBackPressed()
                }
            }
            7 -> {
                run {
                    val activity = receiver as PickPictureCutAddActivity
                    // The import button is disabled before the coroutine starts, so another tap
                    // cannot start a second finishSelectAndReturnResult while one is running.
                    activity.importTVBT.isEnabled = false
                    // The coroutine runs on Dispatchers.Main because finishSelectAndReturnResult
                    // works on the activity.
                    activity.launch(Dispatchers.Main) { activity.finishSelectAndReturnResult() }
                }
            }
            8 -> {
                run {
                    val activity = receiver as ViewSelectedPictureActivity
                    // While the activity reports busy, the tap does nothing at all: no result is
                    // set, nothing finishes and nothing is logged.
                    if (!activity.isBusy()) {
                        // The result code is set before finish() so that it is delivered to the
                        // caller.
                        activity.setResult(4567)
                        activity.finish()
                        AnalyticsTracker.logAction("import_preview", "import_preview_import_click")
                        AnalyticsTracker.logAction("funnel_scan", "funnel_scan_preimport_click")
                        // The third funnel event is logged only when isScanNew is true, so a
                        // new-scan session logs one more event than other sessions.
                        if (app.compat.AnalyticsTracker.isScanNew(activity)) {
                            AnalyticsTracker.logAction("funnel_scan_new", "funnel_scan_new_preimport_click")
                        }
                    }
                }
            }
            9 -> {
                run {
                    val dialog = receiver as ChoiceBottomSheetDialog
                    // When listener is null, no option callback runs, but the dialog is still
                    // dismissed.
                    dialog.listener?.onFirstOption()
                    dialog.dismiss()
                }
            }
            10 -> {
                run {
                    val dialog = receiver as SelectedItemsDialog
                    dialog.onClickListener.onItemsSecondary(dialog.documents)
                    dialog.dismiss()
                }
            }
            11 -> {
                run {
                    (receiver as BaseCaptureCoverView).listener?.onClose()
                    // The as-cast above smart-casts receiver, so hide() compiles without a second
                    // cast; onClose runs before the view hides.
                    receiver.hide()
                }
            }
            12 -> {
                run {
                    val eraseTypeTryView = receiver as CameraEraseTypeTryView
                    AnalyticsTracker.logAction("guide_erase", "erase_animation_ok_camera")
                    // confirmed is set before the view is hidden and before the callback runs, so
                    // onConfirm sees the confirmed state.
                    eraseTypeTryView.confirmed = true
                    // 8 is View.GONE, so the view is removed from layout rather than only made
                    // invisible.
                    eraseTypeTryView.visibility = 8
                    eraseTypeTryView.callback?.onConfirm()
                }
            }
            13 -> {
                // This is the only branch that returns early with a non-Unit value; the click is
                // handed over as a View.
                return CaptureDocCoverView.handleClick(receiver as CaptureDocCoverView, p1 as View)
            }
            14 -> {
                run {
                    val activity = receiver as BaseWordPreviewActivity
                    val value = activity.renameLayoutView.value as RenameLayoutView
                    // When currentFile is null, setText receives null.
                    value.setText(activity.currentFile?.fileName)
                }
            }
            15 -> {
                run {
                    val activity = receiver as BaseWpsActivity
                    PopupHelper.reset()
                    // The pages are refreshed only when both mScrollHandle and its list view are
                    // non-null; PopupHelper is reset in every case.
                    activity.mScrollHandle?.getListView()?.let { it.refreshPages() }
                }
            }
            16 -> {
                run {
                    val sheet = receiver as ActionBottomSheet
                    val settings = AppSettings.getInstance(sheet.activity)
                    // The boolean preference is written before the actions are notified and the
                    // sheet is dismissed.
                    PrefsManager.getInstance(settings.context).putBoolean("pb_iw2pcmos", true)
                    sheet.actions.notifyChanged()
                    sheet.dismiss()
                }
            }
            17 -> {
                (receiver as PdfPickerDialog).progressTracker.stop()
                // receiver is already smart-cast to PdfPickerDialog here, and progress tracking
                // stops before the dialog is cancelled.
                receiver.cancel()
            }
            18 -> {
                run {
                    val editManagerView = receiver as WPSTextEditManagerView
                    // The config is replaced by a copy with the strikethrough flag flipped, so
                    // false becomes true and true becomes false; every other field keeps its
                    // value.
                    editManagerView.config = editManagerView.config.copy(isStrikethrough = !editManagerView.config.isStrikethrough)
                    editManagerView.editTextListener?.onStrikethroughClick()
                    // refreshState runs after both the config swap and the listener call, so the
                    // view redraws from the updated config.
                    editManagerView.refreshState()
                }
            }
            19 -> {
                (receiver as FileActionDialog).dismiss()
            }
            20 -> {
                run {
                    val activity = receiver as ViewFolderActivity
                    AiFolderListViewInterface.AiFolderListViewDefaults.onCameraResult(activity)
                    MiscUtils.lastState = 1
                    // getInstance is called twice here, and the ad is shown or loaded only when
                    // isAdEnabled is true for this activity.
                    if (SplashLayoutConfig.factory.getInstance(activity).isAdEnabled(activity)) SplashLayoutConfig.factory.getInstance(activity).showOrLoad(activity)
                }
            }
            21 -> {
                run {
                    val activity = receiver as BatchEditAiDocumentActivity
                    activity.btnCancelView?.visibility = 8
                    (activity.titleView.value as AppCompatTextView).setTextColor(activity.themeColor())
                    (activity.iconView.value as AppCompatImageView).imageTintList = ColorStateList.valueOf(activity.themeColor())
                    // 0 is View.VISIBLE; together with the GONE calls around it, one cancel button
                    // is swapped for the other and the option menu is hidden.
                    activity.btnCancel2View?.visibility = 0
                    activity.optionMenuView?.visibility = 8
                    activity.setStatusBarColor2(Color.parseColor("#F5F6FA"), true)
                    val adapter = activity.fileAdapter
                    // When the adapter has no filter, FilterType.RAW is used to build the filter
                    // that is later bound to filterView.
                    val filter = Logger2.createFilter(activity, adapter.filter ?: FilterType.RAW)
                    // When overlays is null, secondaryOverlays and the filter's adjust
                    // values are left as they were.
                    adapter.overlays?.let { list ->
                        list.toList().let { overlayCopy ->
                            ArrayList<AdjustFilterModel>().let { models ->
                                for (overlay in overlayCopy) {
                                    // Each entry becomes a new AdjustFilterModel, so
                                    // secondaryOverlays holds separate instances with the same
                                    // five fields.
                                    models.add(AdjustFilterModel(adjustFilterType = overlay.adjustType, adjustValuePercent = overlay.adjustValuePercent, defaultValue = overlay.defaultValue, minValue = overlay.minValue, maxValue = overlay.maxValue))
                                }
                                // secondaryOverlays takes the new list of copies, so later changes
                                // to those models do not affect the entries still held in
                                // overlays.
                                adapter.secondaryOverlays = models
                                // The filter's adjust values are restored from the original
                                // overlays list after the copy has been stored.
                                AdjustFilterUtils.restoreAdjustValues(filter, adapter.overlays!!)
                            }
                        }
                    }
                    // The filter view is bound after the adjust values are restored;
                    // BatchFilterListener is given the same filter, adapter and activity.
                    activity.filterView?.bindFilter(filter.filters, BatchFilterListener(filter, adapter, activity))
                    AnalyticsTracker.logAction("batchedit", "batchedit_adjust_click")
                }
            }
            22 -> {
                run {
                    val dialog = receiver as AiDocumentDetailDialog
                    dialog.dismiss()
                }
            }
            23 -> {
                run {
                    val dialog = receiver as RateAppDialog
                    dialog.dismiss()
                    // The dialog is dismissed before onNotAtAll runs, while the rename branches
                    // below call their listener first.
                    dialog.listener.onNotAtAll()
                    AnalyticsTracker.logAction("satisfy_ask", "satisfy_ask_click_notatall")
                }
            }
            24 -> {
                run {
                    val dialog = receiver as RenameDialog
                    dialog.listener.onDismissed()
                    dialog.dismiss()
                }
            }
            25 -> {
                run {
                    val dialog = receiver as RenameDialog2
                    dialog.listener.onRename()
                    dialog.dismiss()
                }
            }
            26 -> {
                (receiver as ScanSettingsActivity).finish()
            }
            27 -> {
                run {
                    val activity = receiver as AiDocumentNoteActivity
                    val text = activity.noteInput().text.toString()
                    val aFile = activity.aFile
                    // The note is saved only when the input is non-empty and aFile exists, so an
                    // empty input leaves the stored note unchanged.
                    if (text.isNotEmpty() && aFile != null) {
                        // apply writes the note into aFile itself, and that same object is then
                        // passed to updateAiFile.
                        AppDataStore.getInstance(activity).updateAiFile(aFile.apply {
                            note = activity.noteInput().text.toString()
                        })
                    }
                    // onBackPressed and the settings reset run whether or not the note was saved.
                    activity.onBackPressed()
                    AppConfig.getSettings().reset()
                }
            }
            28 -> {
                run {
                    val dialog = receiver as ItemDetailDialog
                    // The dialog is dismissed before the note is cleared. the import state is reset
                    // even when item is null.
                    dialog.dismiss()
                    val item = dialog.item
                    if (item != null) {
                        val context = dialog.context
                        // apply clears the note on the dialog's own item, and that object is then
                        // passed to the data store.
                        AppDataStore.getInstance(context).updateAiFile(item.apply {
                            note = ""
                        })
                    }
                    AppConfig.getSettings().reset()
                }
            }
            else -> {
                // The fallback branch expects a SettingFragment; when the fragment is detached,
                // activity is null and the subscription screen is not started, but the action is
                // still logged.
                val activity = (receiver as SettingFragment).activity
                activity?.let {
                    SubscribeBaseActivity.Launcher.start(
                        activity = it,
                        source = 5,
                        productId = "removeads_settings",
                    )
                }
                AnalyticsTracker.logAction("settings", "settings_remove_click")
            }
        }
        // Every branch except 13 reaches this line, so the callback result is Unit.
        return Unit
    }
}
