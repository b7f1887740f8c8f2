/*
 * Routes click callbacks to their actions by kind. Kind 0 maps a home-screen FeatureType to a tool
 * screen or flow, kind 1 switches the camera torch, kind 2 builds the capture popup for the auto
 * option, kind 3 starts the files filter, kind 4 shares a text with a fixed link from settings,
 * and any other kind shares the open PDF from the reader. The constructor's target and extra hold
 * the objects each kind needs and are cast when used, so a mismatch throws ClassCastException.
 * Most tool entries also log a "home_tools_click_" event that includes the fragment's
 * getDocCountTag(), along with feature and page events.
 */
package app.home

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.ai.rename.AiFolderListViewInterface.AiFolderListViewDefaults
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.compat.FeatureTracker
import app.compress.CompressCallback
import app.tools.click.ToolsLoadingAction as ToolsDrateTroClick
import app.enums.DocumentType
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.misc.MiscUtils
import app.ocr2.FeedbackUi
import app.dratetro.DynamicLoadRegistry
import app.dratetro.LoadingAnimationController
import kotlinx.coroutines.Dispatchers
import app.scan.ScanHelpers
import app.tools.FeatureType
import app.media.DispatchHandler as LogUtils
import files.media.MediaFileModel
import files.process.ProcessFileUtil
import lib.zj.pdfeditor.PageView
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverListener
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddCoverView
import zalrorio.scan.pdf.scanner.free.logic.ca.CapturePopup
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.setting.SettingFragment
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.doodle.ToolsPDFDoodleSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditSignatureActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditWatermarkActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsPDFEditTextSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsWordEditSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.IntentKeys
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareJPGActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareTxtActivity
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * Used as a Function1 click callback. Every path that does not throw returns Unit, and p1 is read
 * only by kind 0.
 */
class ToolActionDispatcher(
    val kind: Int,
    val target: Any?,
    val extra: Any?
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
            when (kind) {
                0 -> {
                    // For kind 0, p1 is the FeatureType, target is the HomeFragment, and extra is
                    // the FragmentActivity that entries 4 and 15 use for settings.
                    val type = p1 as FeatureType
                    val fragment = target as HomeFragment
                    val activity = extra as FragmentActivity
                    // Home tool entries, dispatched by their position in FeatureType
                    when (type.ordinal) {
                        0 -> {
                            // lastState is set before the flow starts. Entries 1, 2 and 4 set
                            // their own values in the same way.
                            MiscUtils.lastState = 2
                            AiFolderListViewDefaults.onCameraResult(fragment)
                            // Entries 0 to 5 all call checkDeletePrompt after their action.
                            fragment.checkDeletePrompt()
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_documents", "log", "home")
                        }
                        1 -> {
                            MiscUtils.lastState = 3
                            val singleType = DocumentType.TYPE_CREATE_NEW_ID_SINGLE.value
                            if (fragment.getBaseActivity() != null) {
                                // first returns the earliest entry with that value.
                                // TYPE_CREATE_NEW_ID_SINGLE has the value itself, so the search
                                // cannot come up empty. Without a base activity no document is
                                // created, but the prompt check and the event below still run.
                                fragment.startCreateDocument(DocumentType.entries.first { it.value == singleType }, 2)
                            }
                            fragment.checkDeletePrompt()
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_idcard", "log", "home")
                        }
                        2 -> {
                            MiscUtils.lastState = 6
                            val passportType = DocumentType.TYPE_CREATE_NEW_ID_PASSPORT.value
                            if (fragment.getBaseActivity() != null) {
                                // Same lookup as entry 1, using the passport type's value.
                                fragment.startCreateDocument(DocumentType.entries.first { it.value == passportType }, 2)
                            }
                            fragment.checkDeletePrompt()
                        }
                        3 -> {
                            val context = fragment.getBaseActivity()
                            if (context != null) {
                                context.startActivity(Intent(context, ImportFilesActivity::class.java))
                            }
                            // The click event is logged even when no base activity was there to
                            // start the import screen.
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_importfiles", "log", "home")
                            val baseActivity = fragment.getBaseActivity()
                            if (baseActivity != null) {
                                // The page event needs the base activity and is skipped without
                                // it.
                                FeatureTracker.logPage(baseActivity, "importpdf")
                            }
                        }
                        4 -> {
                            // setNotShown runs on the settings from the extra activity, before any
                            // event is logged.
                            AppSettings.getInstance(activity).setNotShown()
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_ocr", "log", "home")
                            // The middle part is "cloud" when FeedbackUi.canShowFeedback returns
                            // true for that activity, and "local" otherwise.
                            LogUtils.logConcat3("ocr_click_from_", if (FeedbackUi.canShowFeedback(activity)) "cloud" else "local", "_home", "log", "ocrresult")
                            MiscUtils.lastState = 8
                            // lastState is updated before onOcrToolClicked runs.
                            fragment.onOcrToolClicked()
                            fragment.checkDeletePrompt()
                        }
                        5 -> {
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_importimg", "log", "home")
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_importimg")
                            AiFolderListViewDefaults.showUpgradeDialog(fragment)
                            fragment.checkDeletePrompt()
                        }
                        6 -> {
                            // The click event comes before the host check, so it is recorded even
                            // when no share screen opens. Entries 7 and 8 do the same.
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_pdf", "log", "home")
                            val hostActivity = fragment.activity
                            if (hostActivity != null) {
                                val intent = Intent(hostActivity, ToolsSharePDFActivity::class.java)
                                // The PDF and JPG share screens get isMainTools set to true. The
                                // text share screen in entry 8 gets no extra.
                                intent.putExtra("isMainTools", true)
                                hostActivity.startActivity(intent)
                            }
                        }
                        7 -> {
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_jpg", "log", "home")
                            val hostActivity = fragment.activity
                            if (hostActivity != null) {
                                val intent = Intent(hostActivity, ToolsShareJPGActivity::class.java)
                                intent.putExtra("isMainTools", true)
                                hostActivity.startActivity(intent)
                            }
                        }
                        8 -> {
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_txt", "log", "home")
                            val hostActivity = fragment.activity
                            if (hostActivity != null) {
                                hostActivity.startActivity(Intent(hostActivity, ToolsShareTxtActivity::class.java))
                            }
                        }
                        9 -> {
                            val hostActivity = fragment.activity
                            // Without an activity the entry returns at once and logs nothing.
                            if (hostActivity == null) return Unit
                            // When DynamicLoadRegistry reports availability, the picker is
                            // launched with request code 12 and a CompressCallback. Otherwise the
                            // Word selection screen opens with isFromTools set to true. The events
                            // below are logged on both paths.
                            if (DynamicLoadRegistry.isAvailable(hostActivity)) {
                                fragment.launchPicker(12, "word2pdf", CompressCallback(hostActivity, 3))
                            } else {
                                val intent = Intent(hostActivity, ToolsWordSelectActivity::class.java)
                                intent.putExtra("isFromTools", true)
                                hostActivity.startActivity(intent)
                            }
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_word2pdf", "log", "home")
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_word2pdf")
                            FeatureTracker.logPage(hostActivity, "word2pdf")
                        }
                        10 -> {
                            val hostActivity = fragment.activity ?: return Unit
                            val settings = AppSettings.getInstance(hostActivity)
                            // The clicked flag is written both to AppSettings and straight to the
                            // preference store, before the loading check.
                            settings.pdfToWordToolClicked = true
                            PrefsManager.putBoolean(PrefsManager.getInstance(settings.context), "pb_ip2wntts", true)
                            val controller = fragment.ocrConverter
                            if (controller != null) {
                                // The loading check with a ToolsLoadingAction for this activity
                                // runs only when the fragment has an ocrConverter.
                                LoadingAnimationController.startCheck(controller, ToolsDrateTroClick(hostActivity, 2))
                            }
                            // With no converter or overlay, the left side is null and null != 0.5f
                            // is true, so the events are logged. They are skipped only when the
                            // overlay alpha is exactly 0.5f.
                            if (fragment.ocrConverter?.overlayView?.alpha != 0.5f) {
                                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_dratetro")
                                LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_dratetro", "log", "home")
                                FeatureTracker.logPage(hostActivity, "dratetro")
                            }
                        }
                        11 -> {
                            // Returns before any flag is written when the fragment has no base
                            // activity. Entry 12 does the same.
                            val hostActivity = fragment.getBaseActivity() ?: return Unit
                            val settings = AppSettings.getInstance(hostActivity)
                            settings.editPdfToolClicked = true
                            // As in entry 10, the flag goes both to AppSettings and to the
                            // preference store.
                            PrefsManager.putBoolean(PrefsManager.getInstance(settings.context), "pb_isupdet", true)
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_editpdf")
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_editpdf", "log", "home")
                            val intent = Intent(hostActivity, ToolsPDFEditTextSelectActivity::class.java)
                            // The edit screens in entries 11 and 12 get isFromTools false, while
                            // entries 9 and 14 pass true.
                            intent.putExtra("isFromTools", false)
                            hostActivity.startActivity(intent)
                        }
                        12 -> {
                            val hostActivity = fragment.getBaseActivity() ?: return Unit
                            val settings = AppSettings.getInstance(hostActivity)
                            settings.isWordEditUsed = true
                            // The word-edit flag is stored in both places, like the other edit
                            // entries.
                            PrefsManager.putBoolean(PrefsManager.getInstance(settings.context), "pb_isuwdet_148", true)
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_editword")
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_editword", "log", "home")
                            val intent = Intent(hostActivity, ToolsWordEditSelectActivity::class.java)
                            intent.putExtra("isFromTools", false)
                            hostActivity.startActivity(intent)
                        }
                        13 -> {
                            // Both events are logged before the host check. The page event is
                            // logged only after the signature screen has started.
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_signature", "log", "home")
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sign")
                            val hostActivity = fragment.activity
                            if (hostActivity != null) {
                                val intent = Intent(hostActivity, ToolsEditSignatureActivity::class.java)
                                // Only the signature entry sets is_fm, and it sets it to true.
                                intent.putExtra("is_fm", true)
                                hostActivity.startActivity(intent)
                                FeatureTracker.logPage(hostActivity, "sign")
                            }
                        }
                        14 -> {
                            val hostActivity = fragment.activity ?: return Unit
                            val intent = Intent(hostActivity, ToolsSmartEraseActivity::class.java)
                            intent.putExtra("isFromTools", true)
                            hostActivity.startActivity(intent)
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_erase", "log", "home")
                            // The erase tool is marked as clicked only after its screen has
                            // started.
                            AppSettings.getInstance(hostActivity).markEraseToolClicked()
                        }
                        15 -> {
                            // This preference write uses the extra activity's settings, so it
                            // happens even when the fragment has no activity.
                            PrefsManager.putBoolean(PrefsManager.getInstance(AppSettings.getInstance(activity).context), "pb_ip2intms", true)
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_pdf2img", "log", "home")
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_pdf2img")
                            val hostActivity = fragment.activity
                            if (hostActivity != null) {
                                val intent = Intent(hostActivity, ToolsPDFSelectActivity::class.java)
                                intent.putExtra("isFromTools", false)
                                // The picker hands back the chosen PDF; the loading screen turns it into a document.
                                val host = hostActivity as BaseAppActivity
                                // The callback is set before the launch so this launch's result
                                // reaches it. A result with no data or no WORK_PDF string starts
                                // nothing. Otherwise the chosen PDF path is passed to
                                // PDF2ImgLoadActivity together with 1210.
                                host.resultCallback = BaseAppActivity.ActivityResultCallback { result ->
                                    result.data?.getStringExtra(IntentKeys.WORK_PDF)?.let { PDF2ImgLoadActivity.launch(host, it, 1210) }
                                }
                                // Because the launcher is used instead of startActivity, the
                                // selection screen's result comes back through resultCallback.
                                host.resultLauncher.launch(intent)
                                FeatureTracker.logPage(hostActivity, "pdf2img")
                            }
                        }
                        16 -> {
                            val hostActivity = fragment.activity ?: return Unit
                            hostActivity.startActivity(Intent(hostActivity, ToolsEditWatermarkActivity::class.java))
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_watermark", "log", "home")
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_wtmk")
                            FeatureTracker.logPage(hostActivity, "wm")
                        }
                        17 -> {
                            val hostActivity = fragment.activity ?: return Unit
                            val intent = Intent(hostActivity, ToolsPDFDoodleSelectActivity::class.java)
                            intent.putExtra("isFromTools", false)
                            hostActivity.startActivity(intent)
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_doodle")
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_doodle", "log", "home")
                            FeatureTracker.logPage(hostActivity, "doodle")
                        }
                        18 -> {
                            val hostActivity = fragment.activity ?: return Unit
                            // When shouldShowFeedback is true, the picker is launched with request
                            // code 101 and a CompressCallback built with 2. Otherwise the compress
                            // screen opens directly. The events below are logged on both paths.
                            if (CompressUtil.shouldShowFeedback(hostActivity)) {
                                fragment.launchPicker(101, "compress", CompressCallback(hostActivity, 2))
                            } else {
                                hostActivity.startActivity(Intent(hostActivity, ToolsCompressPDFActivity::class.java))
                            }
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_compress", "log", "home")
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_compress")
                            FeatureTracker.logPage(hostActivity, "compress")
                        }
                        19 -> {
                            val hostActivity = fragment.activity ?: return Unit
                            // Unlike the other tool entries, the merge screen is started through
                            // its own start helper, which gets true.
                            ToolsMergeFilesActivity.start(hostActivity, true)
                            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_merge")
                            LogUtils.logConcat3("home_tools_click_", fragment.getDocCountTag(), "_merge", "log", "home")
                            // Merge logs a second action event that records home as the entry
                            // point.
                            AnalyticsTracker.logAction("merge", "merge_click_from_home")
                            FeatureTracker.logPage(hostActivity, "merge")
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // Only ordinals 0 to 19 get here. Any other ordinal throws
                    // NoWhenBranchMatchedException above.
                    return Unit
                }
                1 -> {
                    val coverView = target as BaseCaptureCoverView
                    // The flag is flipped first, so the button refresh, setTorchStatus and the
                    // listener all see the new value. For example, false becomes true and the
                    // listener gets true. With no listener, the call is skipped.
                    coverView.torchEnabled = !coverView.torchEnabled
                    coverView.refreshTorchButton()
                    coverView.setTorchStatus(coverView.torchEnabled)
                    coverView.torchListener?.onTorchChanged(coverView.torchEnabled)
                    return Unit
                }
                2 -> {
                    // For kind 2, extra is the cover view and target is the Context used for the
                    // popup and the settings.
                    val coverView = extra as CaptureCutAddCoverView
                    // The popup is built from the context, the auto option view, the preview
                    // cover's top padding and a CaptureCoverListener for this cover view.
                    CapturePopup(target as Context, coverView.topOptionAuto, coverView.viewCameraPreviewEmptyCover.getPaddingTop(), CaptureCoverListener(coverView))
                    coverView.topOptionAutoArrow.setSelected(true)
                    val settings = AppSettings.getInstance(target)
                    settings.autoOptionClicked = true
                    // The auto-option flag is stored both in AppSettings and in the preference
                    // store, like the home tool flags.
                    PrefsManager.putBoolean(PrefsManager.getInstance(settings.context), "pb_isardu", true)
                    // Hides the auto option's dot: 8 is View.GONE.
                    coverView.topOptionAutoDot.setVisibility(8)
                    AnalyticsTracker.logAction("camera_shoot", "camera_change_click")
                    return Unit
                }
                3 -> {
                    val filesFragment = target as PDFFilesFragment
                    val host = filesFragment.getBaseAppActivity()
                    // Without a base activity the filter is not started and no event is logged.
                    if (host == null) return Unit
                    AnalyticsTracker.logAction("files_home", "files_filter_click")
                    // The filter runs as a coroutine on the main dispatcher. It gets a null first
                    // argument, the extra activity, the fragment and its host.
                    ScanHelpers.launchPickerWrap(host, Dispatchers.Main, PDFFilesFragment.FilterCoroutine(null, extra as FragmentActivity, filesFragment, host))
                    return Unit
                }
                4 -> {
                    val context = extra as FragmentActivity
                    val settingFragment = target as SettingFragment
                    try {
                        // The chooser title and the subject both use the app display name. The
                        // body is a format string resource filled in with the link.
                        val chooserTitle = settingFragment.getString(R.string.app_display_name)
                        val subject = settingFragment.getString(R.string.app_display_name)
                        val shareText = settingFragment.getString(2131887137, "https://link.example/app")
                        val intent = Intent()
                        intent.setAction("android.intent.action.SEND")
                        intent.putExtra("android.intent.extra.TEXT", shareText)
                        intent.putExtra("android.intent.extra.SUBJECT", subject)
                        intent.setType("text/plain")
                        // Any exception while building or starting the share intent is caught and
                        // logged, so the click never crashes the settings screen.
                        context.startActivity(Intent.createChooser(intent, chooserTitle))
                    } catch (e: Exception) {
                        ErrorLogger.log("bnrwxa", e)
                    }
                    // Logged whether or not the share chooser opened.
                    AnalyticsTracker.logAction("settings", "settings_sharewithfd_click")
                    return Unit
                }
                else -> {
                    val readerActivity = target as PDFReaderActivity
                    // The read-share event is skipped in edit-only mode, while the share event
                    // below is always logged.
                    if (!readerActivity.isEditOnlyMode()) {
                        AnalyticsTracker.logAction("files_readpage", "read_share_click_pdf")
                    }
                    val editPage = readerActivity.readerView?.getCurEditPage()
                    // clearEditState() is called only when the current edit page is a PageView, and always
                    // before sharing. A null page or any other view is skipped.
                    if (editPage is PageView) {
                        editPage.clearEditState()
                    }
                    AnalyticsTracker.logAction("share", "share_click_from_pdfread")
                    // extra must be a MediaFileModel. It is shared as a one-item list, after any
                    // edit state on the current page has been cleared.
                    ProcessFileUtil.shareFilesToApp(readerActivity, arrayListOf(extra as MediaFileModel))
                    return Unit
                }
            }
    }
}
