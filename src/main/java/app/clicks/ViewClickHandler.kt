/*
 * Turns one click-style callback into the matching action on a screen, dialog or view, chosen by a
 * fixed action number. Each instance pairs one target with one action number, and invoke casts
 * both the target and the incoming argument to the types that number expects before acting. Most
 * branches log analytics events and then call into the target, such as going back, dismissing,
 * opening a dialog, starting a purchase or launching another activity. Branches share no state
 * through this class; any state they change lives on the target or in app-wide singletons such as
 * AppSettings, RemoteConfig and AdController.
 */
package app.clicks

import app.analytics.AnalyticsTracker
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import compat.ActionRecorder
import app.compat.FilterLabels
import app.compat.MediaNameResolver
import app.compat.PermissionUtils
import app.dialog7.OperationDialog
import app.dialog7.SaveCancelDialog
import defaultfile.DefaultFileHelper
import app.dispatch2.CallbackAdapter
import ai.folder.AiDocument
import ai.folder.AiFile
import app.enums.DocumentType
import app.view.util.MiscDispatcher
import app.dialog6.PasswordDialog
import app.dialog6.RenameFileDialog
import app.ai.rename.AiFolderListViewInterface.AiFolderListViewDefaults
import app.tools.click.LayoutRunnable
import app.tools.click.ViewActionHandler2
import app.iap.IapRepo
import java.io.File
import kotlin.jvm.internal.Ref
import app.dratetro.LoadingAnimationController
import app.bridge2.ErrorLogger
import app.misc.MiscUtils
import ocr.OcrPanel
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.logic.removebg.PageAdapter
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsWordEditSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.DrateTroSingleResultActivity
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.ToolsDrateTroSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.reader.dialog.BottomConvertView
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditManagerView
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditUndoRedoView
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity
import zalrorio.scan.pdf.scanner.free.splash.LanSelectActivity
import zalrorio.scan.pdf.scanner.free.splash.guide.GuideB1Activity
import zalrorio.scan.pdf.scanner.free.splash.tools.ToolsGuideActivity
import zalrorio.scan.pdf.scanner.free.subscribe.GuidePlanLSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.GuideSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXOldSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.utils.logNewUserEvent
import zalrorio.scan.pdf.scanner.free.utils.removeExtension
import permission.GalleryPermissionHelper
import app.dialog8.PermissionRefuseGalleryDialog
import app.dialog8.ReaderDialog
import app.dialog8.ScanPromptDialog
import app.dialog8.SettingGalleryWithListener
import app.reader.tasks.PdfReaderPanelLookup
import app.filedata.AppSettings
import app.share.SharePDFHelper
import app.share.TaskRunnable2
import files.process.ShareMultiFilesCoroutine
import app.storage.StorageInfoSheet
import app.fileutil.LanguageUtil
import app.fileutil.PrefsManager
import app.text.StringUtils
import app.ui.dispatch.FeedbackLauncher
import tasks.DispatcherHolder
import app.scan.ScanHelpers
import app.tools.FeatureType
import app.tools.ToolsFeatureRepository
import app.ui.MessageFormatter

/**
 * Implements Function1 so an instance can be passed wherever a one-argument lambda is expected.
 * The target and the argument must have the types the chosen actionId casts to, otherwise invoke
 * throws ClassCastException before any side effect of that branch runs.
 */
class ViewClickHandler(
    /**
     * 回调作用的对象，具体类型由 [actionId] 决定。
     */
    val target: Any?,
    /**
     * 要执行的动作编号。
     */
    val actionId: Int
) : Function1<Any?, Any?> {

    /**
     * 根据 [actionId] 对 [target] 执行对应的操作。
     *
     * @param arg 回调参数，通常是被点击的视图。
     */
    override fun invoke(arg: Any?): Any {
        // Action numbers 0 to 28 each have their own branch, and every other value, negative ones
        // included, falls to the final else branch.
        when (actionId) {
            0 -> {
                // Several branches cast the argument only to enforce its type; the view itself is
                // not read.
                val view: View = arg as View
                (target as ToolsWordEditSelectActivity).onBackPressed()
            }

            // Erase entry from the file selection tools screen: records the state value 10 in
            // MiscUtils and logs the events, then opens document creation in the new-erase mode.
            1 -> {
                val view: View = arg as View
                AnalyticsTracker.logAction("tools_pass", "tools_fileselect_next_ok_erase")
                MiscUtils.lastState = 10
                AnalyticsTracker.logAction("tools_pass_smarterase", "erase_select_camera")
                val type: DocumentType = DocumentType.TYPE_CREATE_NEW_ERASE
                val activity: ToolsSmartEraseActivity = target as ToolsSmartEraseActivity
                // When the camera-clicked flag is set, it is cleared in both the in-memory
                // settings and the stored preference, so both hold false before the creation
                // screen opens.
                if (AppSettings.getInstance(activity).isClickedCamera()) {
                    val settings = AppSettings.getInstance(activity)
                    settings.clickedCamera = false
                    PrefsManager.putBoolean(
                        PrefsManager.getInstance(settings.context),
                        "is_clicked_camera",
                        false
                    )
                }
                // Passes true together with the erase document type; the flag's meaning lies
                // inside openCreateDocument.
                AiFolderListViewDefaults.openCreateDocument(activity, type, true)
            }

            2 -> {
                val view: View = arg as View
                (target as ToolsMergeFilesActivity).finish()
            }

            // Merge confirmation: checks free storage, then proposes a unique file name in a
            // rename dialog.
            3 -> {
                val view: AppCompatTextView = arg as AppCompatTextView
                val activity: ToolsMergePDFSortActivity = target as ToolsMergePDFSortActivity
                var start = false
                try {
                    // Free space is read for the app's internal files directory, not for the
                    // public folder the merged file is named against.
                    val freeSpace = StatFs(activity.filesDir.absolutePath).availableBytes
                    val threshold = RemoteConfig.getInstance().getMinStorageMb(activity)
                    // The remote threshold is in megabytes and 0 turns the check off. For a
                    // threshold of 200, the limit is 200 × 1024 × 1024 = 209,715,200 bytes, so 150
                    // MB free opens the storage sheet while 300 MB free continues.
                    if (threshold != 0L && freeSpace <= threshold * 1024 * 1024) {
                        start = true
                    }
                } catch (ignored: Throwable) {
                    // 读取剩余空间失败时按空间充足处理
                }
                // With too little space the storage sheet is shown and the method returns at once,
                // so no rename dialog opens and none of the merge events below are logged.
                if (start) {
                    StorageInfoSheet.StorageSheetFactory.showSheet(activity, null).show()
                    return Unit
                }
                // The proposed name is the default name from FilterLabels with ".pdf" appended,
                // and it is made unique below.
                val baseFileName =
                    FilterLabels.buildDefaultFileName(activity, false) + ".pdf"
                // Despite its name, mimeType holds the public documents directory name, and it is
                // used as the first path segment.
                val mimeType = Environment.DIRECTORY_DOCUMENTS
                // Builds the relative folder from the app folder name joined with a separator and
                // the merge subfolder name.
                val relativePath = CallbackAdapter.concatStrings(
                    "ACE Scanner",
                    if ("Merge".isBlank()) "" else MessageFormatter.concat(
                        File.separator,
                        "Merge"
                    )
                )
                // sep is the full relative location (documents directory, separator, relative
                // path) handed to the resolver on newer releases.
                val sep = StringUtils.concat(mimeType, File.separator, relativePath)
                val finalName: String
                // Below API 29 the existing names come from listing the public folder directly. On
                // API 29 and later, scoped storage restricts that kind of path access, so the name
                // is resolved through MediaNameResolver using the relative location.
                if (Build.VERSION.SDK_INT < 29) {
                    val folderPath =
                        Environment.getExternalStoragePublicDirectory(mimeType).toString() +
                                File.separator + relativePath
                    // File.list returns null when the folder does not exist or cannot be read, and
                    // that case is treated as an empty set of existing names.
                    val names = File(folderPath).list()
                    finalName = MediaNameResolver.uniqueDisplayName(
                        baseFileName,
                        names?.toSet() ?: emptySet()
                    )
                } else {
                    finalName =
                        MediaNameResolver.resolveDisplayName(activity, sep, baseFileName)
                }
                // The rename dialog is prefilled with the value returned by removeExtension, not
                // with finalName itself.
                val nameWithoutExt = removeExtension(finalName)
                // On confirm, the rename dialog calls back into the sort activity through
                // RenameCallback. Its last argument defers to ViewActionHandler2 with action 4 and
                // treats that result as a Boolean.
                RenameFileDialog.create(
                    activity,
                    ToolsMergeFilesActivity.FileType.PDF,
                    nameWithoutExt,
                    ToolsMergePDFSortActivity.RenameCallback(activity),
                    { ViewActionHandler2(activity, 4).invoke(it) as Boolean }
                ).show()
                // These events are logged right after the dialog is shown, before the user
                // confirms or cancels it.
                AnalyticsTracker.logAction("tools_pass", "tools_pass_done_merge")
                AnalyticsTracker.logAction("merge", "merge_sort_done")
                AnalyticsTracker.logAction("merge", "merge_rename_show")
            }

            4 -> {
                val view: View = arg as View
                (target as OCRActivity).onBackPressed()
            }

            // OCR copy: copies the panel's selected text to the clipboard through its activity.
            5 -> {
                val group: ViewGroup = arg as ViewGroup
                val panel: OcrPanel = target as OcrPanel
                try {
                    // copyLogged makes the click event log at most once per panel. The flag is set
                    // even when no activity is found below.
                    if (!panel.copyLogged) {
                        AnalyticsTracker.logAction("ocr_selecttext", "ocr_copy_click")
                        panel.copyLogged = true
                    }
                    val text = panel.getSelectedText()
                    val activity = panel.getOcrActivity()
                    // With no activity attached, nothing is copied or recorded.
                    if (activity != null) {
                        activity.copyToClipboard(text)
                        ActionRecorder.record(activity)
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("occ", e)
                }
            }

            6 -> {
                val view: View = arg as View
                val dialog: PasswordDialog = target as PasswordDialog
                // The dialog is dismissed before onConfirm runs, so the listener already sees it
                // closed.
                dialog.dismiss()
                dialog.listener.onConfirm()
            }

            7 -> {
                val view: View = arg as View
                val activity: DrateTroSingleResultActivity =
                    target as DrateTroSingleResultActivity
                // satisfyLayout may be null, and then only the event and the feedback launch
                // happen.
                val rb = activity.satisfyLayout
                // 4 is View.INVISIBLE: the layout is hidden but still takes up its space.
                rb?.setVisibility(4)
                AnalyticsTracker.logAction(
                    "satisfy_dratetro",
                    "satisfy_dratetro_click_result_n"
                )
                FeedbackLauncher.startFeedbackActivity(activity, 2054, 3245)
            }

            8 -> {
                val view: View = arg as View
                (target as ToolsDrateTroSelectActivity).onBackPressed()
            }

            // Share confirmation from the tools share screen: the branch follows the ordinal of
            // the activity's share type.
            9 -> {
                val view: View = arg as View
                val activity: ToolsSharePDFActivity = target as ToolsSharePDFActivity
                AnalyticsTracker.logAction("tools_pass", "tools_fileselect_next_ok_pdf")
                when (activity.shareType.ordinal) {
                    // Ordinal 0 shares scanned documents. It needs documentsFragment and its
                    // adapter; if either is null, nothing is shared, but the events below are
                    // still logged.
                    0 -> {
                        activity.documentsFragment?.let {
                            val selectedFolders: List<AiDocument>? =
                                it.adapter?.getSelectedDocuments()
                            if (selectedFolders != null) {
                                val shareHelper = activity.getShareHelper()
                                shareHelper.resetState()
                                // Sharing is enabled exactly when the purchase repository reports
                                // that no purchase prompt is needed for the remote purchase key,
                                // and showDialog copies that value.
                                shareHelper.shareEnabled =
                                    IapRepo.factory.getInstance(shareHelper.activity)
                                        .shouldShowPurchase(
                                            RemoteConfig.getInstance()
                                                .getPurchaseKey(shareHelper.activity)
                                        ).not()
                                shareHelper.showDialog = shareHelper.shareEnabled
                                shareHelper.documentList = selectedFolders
                                // Flattens the files of every selected document into one list, in
                                // selection order. An empty selection gives an empty list, which
                                // is still passed on.
                                val files: ArrayList<AiFile> = ArrayList()
                                selectedFolders.forEach { folder ->
                                    files.addAll(folder.fileList)
                                }
                                shareHelper.markShared()
                                // pendingAction is set before runShareAfterLimit, so the helper
                                // already holds the follow-up task for this same file list when
                                // the limit step runs.
                                shareHelper.pendingAction = TaskRunnable2(0, shareHelper, files)
                                shareHelper.runShareAfterLimit(files)
                            }
                        }
                        AnalyticsTracker.logAction(
                            "corefeature_use",
                            "feature_entry_click_sharescan_pdf"
                        )
                        // Picks which source event to log from the isMainTools extra, which counts
                        // as false when it is missing.
                        if (activity.intent.getBooleanExtra("isMainTools", false)) {
                            AnalyticsTracker.logAction(
                                "share",
                                "share_click_from_home_tools_sharepdf"
                            )
                        } else {
                            AnalyticsTracker.logAction("share", "share_click_from_tools_sharepdf")
                        }
                    }

                    // Ordinal 1 shares selected PDF files on the IO dispatcher through
                    // ShareMultiFilesCoroutine. A null fragment, adapter or selection skips the
                    // share and its events.
                    1 -> activity.pdfFilesFragment?.let {
                        val pdfFiles = it.adapter?.getSelectedFilteredItems()
                        if (pdfFiles != null) {
                            AnalyticsTracker.logAction("tools_pass", "tools_pass_show_pdf")
                            ActionRecorder.record(activity)
                            ScanHelpers.launchCoroutine(
                                activity,
                                DispatcherHolder.io,
                                ShareMultiFilesCoroutine(pdfFiles, activity, 8096, null),
                                2
                            )
                        }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }

            10 -> {
                val view: View = arg as View
                (target as ToolsWordSelectActivity).onBackPressed()
            }

            11 -> {
                val view: AppCompatTextView = arg as AppCompatTextView
                AnalyticsTracker.logAction("corefeature_use", "feature_ok_doodle")
                val activity: PDFReaderActivity = target as PDFReaderActivity
                // The doodle action runs through checkAndRun, which gets a PdfReaderPanelLookup
                // built for this activity with 4.
                activity.checkAndRun(PdfReaderPanelLookup(activity, 4))
            }

            12 -> {
                // The argument here is a Boolean, not a view. true shows the processing state and
                // false dismisses the dialog and stops its animations.
                val checked: Boolean = arg as Boolean
                // The target is a shared holder whose element may still be null, and then either
                // call does nothing.
                val ref = target as Ref.ObjectRef<SignatureProcessDialog?>
                if (checked) {
                    ref.element?.showProcessingState()
                } else {
                    ref.element?.dismissAndStopAnimations()
                }
            }

            13 -> {
                val view: View = arg as View
                AnalyticsTracker.logAction("files_readpage", "pdfread_dratetro_click")
                val convertView: BottomConvertView = target as BottomConvertView
                // Without a registration, only the analytics event above happens. Once the
                // converter is loaded, the convert sheet opens.
                convertView.registration?.let { hook ->
                    LoadingAnimationController.startCheck(hook) { loaded ->
                        if (loaded) BottomConvertView.handleClick(convertView)
                    }
                }
            }

            14 -> {
                val view: View = arg as View
                val dialog: OperationDialog = target as OperationDialog
                // Here the listener runs before dismiss, the opposite order from the password and
                // reader dialogs.
                dialog.listener.onAction()
                dialog.dismiss()
            }

            15 -> {
                val view: View = arg as View
                val dialog: SaveCancelDialog = target as SaveCancelDialog
                // Locks the dialog while saving: both buttons are disabled and it cannot be
                // cancelled by back or by an outside touch, so the user cannot start a second
                // action or leave mid-operation.
                dialog.confirmBtn?.isEnabled = false
                dialog.cancelBtn?.isEnabled = false
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                // Hides the progress container and confirm button, then starts the loading
                // animation before making its view visible.
                dialog.progressContainer?.setVisibility(View.GONE)
                dialog.confirmBtn?.visibility = View.GONE
                dialog.cancelLoadingView?.playAnimation()
                dialog.cancelLoadingView?.visibility = View.VISIBLE
                // The follow-up LayoutRunnable with 20 is posted 300 ms later only when an action
                // callback is set. Without one, the dialog stays in the locked loading state set
                // above.
                if (dialog.actionCallback != null) {
                    dialog.handler?.postDelayed(LayoutRunnable(dialog, 20), 300L)
                }
            }

            16 -> {
                val view: AppCompatImageView = arg as AppCompatImageView
                val editView: PDFTextEditManagerView = target as PDFTextEditManagerView
                // 在 Kotlin 中，data class 需要使用 copy() 方法来修改属性
                editView.textStyle = editView.textStyle.copy(isItalic = !editView.textStyle.isItalic)
                // The style listener is told first, then the style views are refreshed to show the
                // new state.
                editView.styleListener?.onStyleChanged()
                editView.refreshStyleViews()
            }

            17 -> {
                val view: View = arg as View
                val undoRedoView: PDFTextEditUndoRedoView = target as PDFTextEditUndoRedoView
                // Clicks do nothing while undo is disabled.
                if (undoRedoView.undoEnabled) {
                    if (undoRedoView.shouldLogUndo) {
                        AnalyticsTracker.logAction("pdfedit", "pdfedit_withdraw_click")
                    }
                    // shouldLogUndo is cleared after the first enabled click, so the withdraw
                    // event is logged at most once until something else sets it again.
                    undoRedoView.shouldLogUndo = false
                    undoRedoView.undoListener?.onUndo()
                }
            }

            // Language confirmation on first launch: applies the chosen language, may copy default
            // files, then opens the guide that the remote flag selects.
            18 -> {
                val view: View = arg as View
                AnalyticsTracker.logAction("guide_language", "guide_language_click")
                val activity: LanSelectActivity = target as LanSelectActivity
                logNewUserEvent(
                    activity,
                    "new_language_ok",
                    "new_sub_language_ok"
                )
                "Old".let {
                    val temp = if (!RemoteConfig.getInstance().isGuideB1(activity)) {
                        it
                    } else "B1"
                    if (temp == it) {
                        null
                    } else temp
                }?.let {
                    MiscDispatcher.logNamedEvent(
                        "appopen_lan_click_",
                        it,
                        "log",
                        "appopen_new_ab"
                    )
                }
                val adapter = activity.lanSelectAdapter
                // selectedIndex must be a valid index into the adapter's languages, otherwise this
                // throws before any activity is started.
                LanguageUtil.setLanguage(activity, adapter.languages[adapter.selectedIndex].code)
                // Reads the installed version code, using longVersionCode from API 28 and the int
                // versionCode below that. Any failure is printed and gives 0.
                val firstVerFromCache = try {
                    val packageInfo = activity.applicationContext.packageManager.getPackageInfo(
                        activity.applicationContext.packageName, 0
                    )
                    if (Build.VERSION.SDK_INT >= 28) {
                        packageInfo.longVersionCode
                    } else {
                        packageInfo.versionCode.toLong()
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    0L
                }
                // A missing stored first-install version falls back to the current version, so a
                // fresh install counts as the first version.
                val first = AppSettings.getInstance(activity.applicationContext)
                    .firstInstallVersion ?: firstVerFromCache
                // Default files are set up and copied only when the first-install version equals
                // the current one and getDpps() is below 2. For example, no stored version with
                // current 57 gives 57 == 57, and getDpps() of 1 copies them. A stored 50 with
                // current 57 skips the copy.
                if (first == firstVerFromCache && AppSettings.getInstance(activity.applicationContext)
                        .getDpps() < 2
                ) {
                    DefaultFileHelper.Companion.getInstance(activity).setupDefaults(activity)
                    DefaultFileHelper.Companion.getInstance(activity).copyDefaultFile()
                }
                // The B1 flag is read again here, separately from the logging step above, to pick
                // between the two guide activities.
                val startGuide = if (RemoteConfig.getInstance().isGuideB1(activity)) "B1" else "Old"
                if (startGuide == "B1") {
                    activity.startActivity(Intent(activity, GuideB1Activity::class.java))
                } else {
                    activity.startActivity(Intent(activity, GuideActivity::class.java))
                }
                // The language screen finishes after starting the guide, so back does not return
                // to it.
                activity.finish()
            }

            19 -> {
                val view: View = arg as View
                val dialog: PermissionRefuseGalleryDialog = target as PermissionRefuseGalleryDialog
                AnalyticsTracker.logAction("pms", "pms_gallery")
                // Requests gallery permission for the dialog's mode, then clears the resume-ad
                // flag before dismissing. Action 21 requests media permission but leaves that flag
                // alone.
                PermissionUtils.requestGalleryPermission(dialog.activity, dialog.mode)
                AdController.getInstance(dialog.activity).allowResumeAd = false
                dialog.dismiss()
                AnalyticsTracker.logAction("pms", "pms_click_allow_gallery")
            }

            20 -> {
                val view: View = arg as View
                val dialog: ReaderDialog = target as ReaderDialog
                dialog.dismiss()
                // listener may be null, and then the click only dismisses the dialog.
                dialog.listener?.onSecondary()
            }

            21 -> {
                val view: View = arg as View
                val dialog: ScanPromptDialog = target as ScanPromptDialog
                AnalyticsTracker.logAction("pms", "pms_gallery")
                PermissionUtils.requestMediaPermission(dialog.activity, dialog.mode, false)
                dialog.dismiss()
                AnalyticsTracker.logAction("pms", "pms_click_allow_gallery")
            }

            22 -> {
                val view: View = arg as View
                val dialog: SettingGalleryWithListener = target as SettingGalleryWithListener
                // Opens the app settings screen through the listener's launcher. The result goes
                // to a GalleryPermissionHelper callback that holds the same activity and the
                // listener's scope.
                dialog.listener.activity.let {
                    AdController.getInstance(it).allowResumeAd = false
                    val intent = PermissionUtils.buildSettingsIntent(it)
                    dialog.listener.launcher.start(
                        intent,
                        GalleryPermissionHelper.ResultCallback(
                            it,
                            dialog.listener.scope
                        )
                    )
                    // The dialog is dismissed only after the settings launch has been handed to
                    // the launcher.
                    dialog.dismiss()
                    AnalyticsTracker.logAction("pms", "pms_click_set_gallery")
                }
            }

            23 -> {
                val view: AppCompatTextView = arg as AppCompatTextView
                AnalyticsTracker.logAction("guide_tools", "guide_tools_next")
                val activity: ToolsGuideActivity = target as ToolsGuideActivity
                // A null feature adapter leaves selectedAreas null, so no per-feature events are
                // logged and an empty list is passed to filterFeatures.
                val pmAdapter = activity.featureAdapter
                val selectedAreas = pmAdapter?.let {
                    val tempMList = mutableListOf<FeatureType>()
                    it.getFeatures().forEach { tab ->
                        if (tab.isSelect) {
                            tempMList.add(tab.featureType)
                        }
                    }
                    tempMList
                }
                selectedAreas?.forEach { tab ->
                    val name = when (tab.ordinal) {
                        0 -> "documents"
                        1 -> "idcard"
                        2 -> "passport"
                        3 -> "importfiles"
                        4 -> "ocr"
                        5 -> "importimg"
                        6 -> "pdf"
                        7 -> "jpg"
                        8 -> "txt"
                        9 -> "word2pdf"
                        10 -> "dratetro"
                        11 -> "editpdf"
                        12 -> "editword"
                        13 -> "signature"
                        14 -> "erase"
                        15 -> "pdf2img"
                        16 -> "watermark"
                        17 -> "doodle"
                        18 -> "compress"
                        19 -> "merge"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    MiscDispatcher.logNamedEvent("guide_tools_done_", name, "log", "guide_tools")
                }
                val featureTypes = selectedAreas ?: emptyList()
                // The chosen features are applied before goNext moves the guide forward.
                ToolsFeatureRepository.filterFeatures(activity, featureTypes)
                activity.goNext()
            }

            24 -> {
                val group: ViewGroup = arg as ViewGroup
                // Switches the background eraser to manual mode: tab selection, panel visibility
                // and the drawing view's mode all change together.
                val mode = DrawingImageView.DrawMode.Manual
                val activity: RemoveBgActivity = target as RemoveBgActivity
                activity.drawMode = mode
                BaseEraseActivity.setChildrenSelected(activity.autoModeTab, false)
                BaseEraseActivity.setChildrenSelected(activity.manualModeTab, true)
                activity.manualPanel?.setVisibility(View.VISIBLE)
                activity.autoPanel?.setVisibility(View.GONE)
                // drawingView may be null, and then only the tabs and panels change.
                activity.drawingView?.setDrawMode(mode, true)
            }

            25 -> {
                val s: String = arg as String
                val holder: PageAdapter.PageViewHolder = target as PageAdapter.PageViewHolder
                // The argument is a String that becomes the holder's label.
                holder.label = s
            }

            26 -> {
                val view: View = arg as View
                (target as GuidePlanLSubscribeActivity).onBackPressed()
            }

            27 -> {
                val view: View = arg as View
                (target as GuideSubscribeActivity).onBackPressed()
            }

            28 -> {
                val view: View = arg as View
                val activity: Page1PlanXOldSubscribeActivity =
                    target as Page1PlanXOldSubscribeActivity
                // The monthly option is checked first, then the six-month one. If neither
                // background is selected, the no-argument startPurchase is used.
                if (activity.iv1MonthBg.isSelected) {
                    activity.startPurchase("promonthlybase", 2)
                } else if (activity.iv6MonthsBg.isSelected) {
                    activity.startPurchase("halfyearbasic", 1)
                } else {
                    activity.startPurchase()
                }
            }

            else -> {
                // Every action number not matched above, including any value outside 0 to 28, is
                // treated as a Page2PlanXNewSubscribeActivity click and calls selectPlan(-1).
                val view: View = arg as View
                (target as Page2PlanXNewSubscribeActivity).selectPlan(-1)
            }
        }
        // Every path that does not throw ends with Unit, including the early return in the storage
        // check.
        return Unit
    }
}
