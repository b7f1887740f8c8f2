/*
 * Routes one callback to one of thirty behaviours picked by kind. Each case casts target to the
 * screen, dialog, view, holder or reference that case expects, so a target of any other type makes
 * the cast throw ClassCastException. The cases close or navigate screens, lock or dismiss dialogs,
 * log analytics events and turn off resume ads before leaving for system screens. Every case
 * returns Unit except kind 4, which returns a Boolean. The arg is read only by kinds 4, 12, 18 and
 * 23.
 */
package app.tools.click

import app.logging.Logger2
import app.ai.file.uniqueFileName
import app.analytics.AnalyticsTracker
import app.camera.CameraHolder
import app.compat.MediaNameResolver
import app.compat.PermissionUtils
import app.context.GuideAdapter
import app.coroutine.ScopeUtils
import app.dialog7.SaveLoadingDialog
import app.dialog8.GalleryPromptDialog
import app.dialog8.MainSettingGalleryDialog
import app.dialog8.PermissionRefuseCameraDialog
import app.filedata.AppSettings
import app.action.DocumentView
import app.ocr.LanguagePickerDialog
import app.ocr.NoNetworkDialog
import app.dratetro.ShareFileDialog
import app.reader.tasks.UiTaskRunnable
import share.ShareUtils
import app.startup.FirstLaunchTracker
import app.startup.GuideConfigLoader
import app.storage.StorageInfoSheet
import app.base2.BaseAppActivity
import ocr.LoadingDialog
import ocr.OcrBlockActivity
import paywall.BasePaywallActivity
import paywall.RestorePurchaseTask
import com.google.android.spw.fc.OcrLanguageCodes
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkPagesActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SortDocActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFSettingActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.PageAdapter
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity as ToolsBaseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressSingleResultActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.FenbeVoActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareJPGActivity
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditUndoRedoView
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity
import zalrorio.scan.pdf.scanner.free.splash.tools.ToolsGuideActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXOldSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitNewerSubscribeActivity
import zalrorio.scan.pdf.scanner.free.utils.logEvents
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.view.View
import java.io.File
import kotlin.jvm.internal.Ref

/** Click and result callbacks, selected by [kind]. */
class ViewActionHandler2(
    val target: Any,
    val kind: Int,
) : Function1<Any, Any> {

    /**
     * Shortcut for the guide screen that fixes kind at 19, the next-page handler; only the
     * activity becomes the target.
     */
    constructor(target: GuideActivity, adapter: GuideAdapter) : this(target, 19)

    override fun invoke(arg: Any): Any {
        when (kind) {
            0 -> {
                (target as ToolsBaseActivity).finish()
                return Unit
            }
            1 -> {
                val activity = target as PDFCompressSingleResultActivity
                // Resume ads are switched off before the compress output folder is opened; the
                // folder path is passed URL-encoded, with %2f standing for the slash.
                AdController.getInstance(activity).isResumeAdEnabled = false
                DocumentView.openDirectory(4, activity, "ACE Scanner%2fCompress")
                return Unit
            }
            2 -> {
                (target as WatermarkPagesActivity).onBackPressed()
                AnalyticsTracker.logEvent("watermark_preview", "wtmk_preview_close")
                return Unit
            }
            3 -> {
                val activity = target as ToolsSmartEraseActivity
                // The search-erase event is logged once per activity instance, because the flag on
                // the activity blocks repeats; the FenbeVo screen still opens on every click.
                if (!activity.isFenbeVoLogged) {
                    activity.isFenbeVoLogged = true
                    AnalyticsTracker.logEvent("tools_pass", "tools_fileselect_search_erase")
                }
                activity.startActivity(Intent(activity, FenbeVoActivity::class.java))
                return Unit
            }
            4 -> {
                // Checks whether a merged PDF named arg plus .pdf would collide with an existing
                // file in the Documents ACE Scanner Merge folder.
                val displayName = (arg as String) + ".pdf"
                val activity = target as ToolsMergePDFSortActivity
                val documentsDir = Environment.DIRECTORY_DOCUMENTS
                // "Merge" is never blank, so the subfolder is always ACE Scanner followed by the
                // separator and Merge.
                val subDir = "ACE Scanner" + (if ("Merge".isBlank()) "" else File.separator + "Merge")
                val separator = File.separator
                val relativePath = documentsDir + separator + subDir
                // true when the resolved file name differs from the requested one
                val sameName = if (Build.VERSION.SDK_INT < 29) {
                    uniqueFileName(
                        Environment.getExternalStoragePublicDirectory(documentsDir).toString() + separator + subDir,
                        displayName
                    ) == displayName
                } else {
                    MediaNameResolver.resolveDisplayName(activity, relativePath, displayName) == displayName
                }
                // sameName is true when the resolved name equals the requested one, and the result
                // is its negation, so true means the name is taken. Example: arg Report gives
                // Report.pdf; if a different name comes back, sameName is false and true is
                // returned.
                return !sameName
            }
            5 -> {
                val dialog = target as LoadingDialog
                // Retry is reported to the listener before the dialog is dismissed.
                dialog.listener.onRetry()
                dialog.dismiss()
                return Unit
            }
            6 -> {
                val adapter = (target as OcrBlockActivity).textAdapter
                if (adapter != null) {
                    val selected = adapter.getSelectedItems()
                    val size = selected.size
                    val items = adapter.items
                    Logger2.log("testOCR selectAll:" + size + " " + items.size)
                    // Acts as a select-all toggle: if not every item is selected, all of them are
                    // selected; otherwise the selection is cleared. Example: 3 of 5 selected marks
                    // all five, and 5 of 5 clears them.
                    if (selected.size != items.size) {
                        AnalyticsTracker.logEvent("ocr_selecttext", "ocr_select_click")
                        try {
                            val count = items.size
                            for (i in 0 until count) {
                                if (!items[i].isSelected) {
                                    items[i].isSelected = true
                                }
                            }
                            adapter.notifyDataSetChanged()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // This runs after the try block, so the selection callback fires even when
                        // marking the items threw.
                        adapter.onSelectionChanged.invoke(adapter.getSelectedItems())
                    } else {
                        AnalyticsTracker.logEvent("ocr_selecttext", "ocr_deselect_click")
                        adapter.clearSelection(true)
                    }
                }
                return Unit
            }
            7 -> {
                val listener = (target as NoNetworkDialog).actionListener
                if (listener != null) {
                    val host = target.host
                    AdController.getInstance(host).isResumeAdEnabled = false
                    val intent = Intent("android.settings.WIRELESS_SETTINGS")
                    // The result callback is installed on the host before the wireless-settings
                    // screen launches, and resume ads are already off by then.
                    host.resultCallback = CameraHolder(host, 19)
                    host.settingsLauncher.launch(intent)
                }
                return Unit
            }
            8 -> {
                val dialog = target as LanguagePickerDialog
                val adapter = dialog.languageAdapter
                if (adapter != null) {
                    val languages = adapter.getSelectedLanguages()
                    val converted = ArrayList<Any?>(languages.size)
                    for (language in languages) {
                        converted.add(OcrLanguageCodes.code(language))
                    }
                    val activity = dialog.activity
                    AppSettings.getInstance(activity).getOcrLanguages().equals(languages)
                    // The selection is saved to AppSettings before the listener is told, so the
                    // stored languages are already updated when onLanguagesChanged runs; the
                    // dialog then closes.
                    AppSettings.getInstance(activity).setOcrLanguages(languages)
                    dialog.listener?.onLanguagesChanged()
                    dialog.dismiss()
                }
                return Unit
            }
            9 -> {
                val activity = target as SortDocActivity
                var lowStorage = false
                try {
                    val availableBytes = StatFs(activity.filesDir.absolutePath).availableBytes
                    val minFreeMb = RemoteConfig.getInstance().getMinFreeSpaceMb(activity)
                    // A minimum of 0 turns the check off; otherwise the limit in MB is turned into
                    // bytes. Example: 100 MB gives 100 × 1024 × 1024 = 104,857,600 bytes, and 80
                    // MB free is at or below that, so storage counts as low.
                    if (minFreeMb != 0L) {
                        val unit = 1024L
                        if (availableBytes <= minFreeMb * unit * unit) {
                            lowStorage = true
                        }
                    }
                } catch (e: Throwable) {
                    // storage can't be checked: save the order anyway
                }
                // When storage is low, a storage sheet is shown and the screen stays open without
                // returning any order.
                if (lowStorage) {
                    StorageInfoSheet.showSheet(activity, null).show()
                    return Unit
                }
                // Document ids are gathered in the current list order and returned under extra key
                // a with result code -1, which is Activity.RESULT_OK.
                val ids = ArrayList<Long>()
                for (doc in activity.docList) {
                    ids.add(doc.documentId)
                }
                val intent = Intent()
                intent.putExtra("a", ids)
                activity.setResult(-1, intent)
                activity.finish()
                return Unit
            }
            10 -> {
                val dialog = target as ShareFileDialog
                val callback = dialog.shareCallback
                // Shares exactly one file, the one at the path held by the dialog's callback, then
                // dismisses the dialog.
                val files = arrayListOf(File(callback.filePath))
                ShareUtils.shareFiles(callback.activity, files)
                dialog.dismiss()
                return Unit
            }
            11 -> {
                (target as ToolsShareJPGActivity).finish()
                return Unit
            }
            12 -> {
                // target is a shared reference holder whose dialog may still be null, in which
                // case both calls are skipped. A true arg shows the completed state; false
                // dismisses the dialog and stops its animations.
                val ref = target as Ref.ObjectRef<*>
                if (arg as Boolean) {
                    (ref.element as SignatureProcessDialog?)?.showCompletedState()
                } else {
                    (ref.element as SignatureProcessDialog?)?.dismissAndStopAnimations()
                }
                return Unit
            }
            13 -> {
                (target as ToolDrateTroPreviewActivity).closePreview()
                return Unit
            }
            14 -> {
                val dialog = target as SaveLoadingDialog
                // Locks the dialog before saving: both buttons are disabled, outside touches and
                // back can't cancel it, the text and confirm button are hidden, and the loading
                // animation is shown.
                dialog.cancelBtn?.isEnabled = false
                dialog.confirmBtn?.isEnabled = false
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.contentTv?.visibility = View.GONE
                dialog.confirmBtn?.visibility = View.GONE
                dialog.loadingView?.playAnimation()
                dialog.loadingView?.visibility = View.VISIBLE
                // The save task is posted 200 ms later on the dialog's handler, and only when a
                // save action exists; otherwise the dialog stays in the loading state.
                if (dialog.saveAction != null) {
                    dialog.handler?.postDelayed(UiTaskRunnable(dialog, 3), 200L)
                }
                return Unit
            }
            15 -> {
                (target as PDFPreviewActivity).onBackPressed()
                return Unit
            }
            16 -> {
                (target as PDFSettingActivity).onBackPressed()
                return Unit
            }
            17 -> {
                (target as PDFTextEditUndoRedoView).undoRedoListener?.onUndoRedoClick()
                return Unit
            }
            18 -> {
                // Only true restarts: any running load session is cancelled before the state is
                // reset and loading begins again.
                if (arg as Boolean) {
                    val activity = target as PDF2ImgLoadActivity
                    activity.loadSession?.cancel()
                    activity.resetState()
                    activity.startLoad()
                }
                return Unit
            }
            19 -> {
                val activity = target as GuideActivity
                activity.markPageViewed()
                // Page numbers in the event are one-based, so currentItem 0 logs
                // guide_next_click_page1.
                val log = "guide_next_click_page" + (activity.getViewPager().currentItem + 1)
                AnalyticsTracker.logEvent("guide_welcome", log)
                // At index 2, the third page, the guide is marked finished in both trackers, the
                // tools guide opens and this screen closes. On earlier pages it scrolls to the
                // next page with animation.
                if (activity.getViewPager().currentItem == 2) {
                    activity.logEvents("new_guide_ok", "new_sub_guide_ok")
                    FirstLaunchTracker.getInstance(activity).onGuideFinished()
                    GuideConfigLoader.getInstance(activity).onGuideFinished()
                    activity.startActivity(Intent(activity, ToolsGuideActivity::class.java))
                    activity.finish()
                } else {
                    activity.getViewPager().setCurrentItem(activity.getViewPager().currentItem + 1, true)
                }
                return Unit
            }
            20 -> {
                val dialog = target as PermissionRefuseCameraDialog
                // Dismisses first; then, if a listener is set, asks for camera permission for the
                // listener's activity with request code 101.
                dialog.dismiss()
                val callback = dialog.listener
                if (callback != null) {
                    app.fileutil.PermissionUtil.requestCameraPermission(callback.target as BaseAppActivity, 101, false)
                }
                return Unit
            }
            21 -> {
                val dialog = target as GalleryPromptDialog
                // The dialog's mode doubles as the request code passed when opening the
                // app-settings screen.
                val requestCode = dialog.mode
                val activity = dialog.activity
                PermissionUtils.openAppSettings(activity, requestCode)
                AdController.getInstance(activity).isResumeAdEnabled = false
                dialog.dismiss()
                AnalyticsTracker.logEvent("pms", "pms_click_set_gallery")
                return Unit
            }
            22 -> {
                val dialog = target as MainSettingGalleryDialog
                val listener = dialog.listener
                if (listener != null) {
                    val mainActivity = dialog.host as zalrorio.scan.pdf.scanner.free.main.MainActivity
                    // Settings open with request code 235, and an empty message 123 is queued on
                    // the main activity's handler 500 ms later. The dialog is dismissed and the
                    // event logged whether or not a listener exists.
                    PermissionUtils.openAppSettings(mainActivity, 235)
                    AdController.getInstance(mainActivity).isResumeAdEnabled = false
                    mainActivity.messageHandler.sendEmptyMessageDelayed(123, 500L)
                }
                dialog.dismiss()
                AnalyticsTracker.logEvent("pms", "pms_click_set_gallery")
                return Unit
            }
            23 -> {
                (target as PageAdapter.PageViewHolder).inputText = arg as String
                return Unit
            }
            24 -> {
                val paywall = target as BasePaywallActivity
                // Restore runs as a task in the paywall's own scope, with 2 passed to launchTask
                // as given, and the click is logged right after the launch.
                ScopeUtils.launchTask(ScopeUtils.scopeOf(paywall), RestorePurchaseTask(paywall), 2)
                AnalyticsTracker.logEvent("sub_restore", "sub_restore_click")
                return Unit
            }
            25 -> {
                (target as Page1PlanFilterDiscountSubscribeActivity).selectPlan(0)
                return Unit
            }
            26 -> {
                (target as Page1PlanFilterOlderSubscribeActivity).selectPlan(0)
                return Unit
            }
            27 -> {
                (target as Page1PlanXNewSubscribeActivity).selectPlan(0)
                return Unit
            }
            28 -> {
                (target as Page2PlanXOldSubscribeActivity).selectPlan(-1)
                return Unit
            }
            else -> {
                (target as Page4PlanScanLimitNewerSubscribeActivity).selectPlan(1)
                return Unit
            }
        }
    }
}
