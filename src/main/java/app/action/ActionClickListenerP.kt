/*
 * Implements one callback object whose behaviour is fixed by the integer kind given at
 * construction, so a single class can serve as the click or result handler for many screens,
 * dialogs and sheets. invoke casts owner to the type its kind expects and calls back into it.
 * Depending on the kind, that means closing or collapsing a screen, forwarding to a dialog's
 * listener before dismissing it, logging analytics events, toggling editor state or launching
 * other apps. Only kinds 5, 17 and any unlisted kind read p1, and the rest ignore it. Pairing a
 * kind with an owner of another type fails at the cast.
 */
package app.action

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.StatFs
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import app.analytics.AnalyticsTracker
import app.context.GuideAdapter
import app.dialog5.CompressDialog
import app.dialog5.DebugBottomSheet
import app.dialog5.FileInfoDialog
import app.dialog7.SaveCancelDialog
import app.dialog8.ReaderDialog
import app.dialog8.SettingGalleryPromptDialog
import app.dialog8.SettingReaderDialog
import app.ocr.NoNetworkTimeoutDialog
import app.ocr.OcrLoadingDialog
import app.dratetro.PdfErrorDialog
import app.reader.tasks.PdfReaderViewLookup
import app.referrer.SwitchLambda
import app.sheet2.ActionSheetDialog
import app.storage.StorageInfoSheet
import app.tasks3.TaskRunnable
import app.watermark.Session
import java.util.HashSet
import java.util.Locale
import ocr.OcrProgressDialog
import zalrorio.scan.pdf.scanner.free.ad.AdControllerHolder
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.logic.removebg.PageAdapter
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.doodle.ToolsPDFDoodleSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.DrateTroSingleResultActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditManagerView
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditUndoRedoView
import zalrorio.scan.pdf.scanner.free.splash.guide.GuideA3Activity

// Shared click/result handler; kind selects the action performed on owner.
class ActionClickListenerP(
    val owner: Any?,
    val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val ptr = owner
        when (kind) {
            0 -> {
                // Logs the two tool-pass events first, then shows the compress dialog with the
                // activity supplied both as host and as the third argument.
                val activity = ptr as ToolsCompressPDFActivity
                AnalyticsTracker.logAction("tools_pass", "tools_fileselect_next_ok_compress")
                AnalyticsTracker.logAction("tools_pass", "tools_pass_show_compress")
                CompressDialog.CompressDialogLauncher.createAndShow(activity, "tools", activity)
            }

            1 -> {
                val importActivity = ptr as ImportFilesActivity
                // This works like a back press: an expanded panel is collapsed first, so the
                // screen only finishes once the panel is already closed.
                if (importActivity.isPanelExpanded) {
                    importActivity.setPanelExpanded(false)
                } else {
                    importActivity.finish()
                }
            }

            2 -> {
                val debugSheet = ptr as DebugBottomSheet
                val activity = debugSheet.activity
                // Open the best scoring file manager app, otherwise fall back to the home screen.
                try {
                    // This GET_CONTENT query for any MIME type is only used to find which
                    // installed apps can browse openable files; the intent itself is never
                    // started.
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.setType("*/*")
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    val pm: PackageManager = activity.getPackageManager()
                    val resolveInfoList: List<ResolveInfo> =
                        pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    // seenPackages makes sure each package is scored once, since one app may
                    // register several matching activities.
                    val seenPackages = HashSet<String>()
                    var fileManagerPackage: String? = null
                    for (resolveInfo: ResolveInfo in resolveInfoList) {
                        val activityInfo: ActivityInfo = resolveInfo.activityInfo
                            ?: continue
                        val candidate = activityInfo.packageName
                        if (TextUtils.isEmpty(candidate) || seenPackages.contains(candidate)) {
                            continue
                        }
                        seenPackages.add(candidate)
                        // Score is +10 if the package name contains "file", +10 if the activity
                        // class name does (both lowercased with the default locale), +40 for a
                        // system app, and -1 for packages starting with com.android. Only a system
                        // app can reach 50, because the two name checks give at most 20. Example:
                        // a system app whose package contains "file" scores 50 and is picked;
                        // under com.android it scores 49 and is skipped unless its activity name
                        // also contains "file" (59).
                        var fileExp = 0
                        if (candidate.lowercase(Locale.getDefault()).contains("file")) {
                            fileExp += 10
                        }
                        if (activityInfo.name != null && activityInfo.name.lowercase(Locale.getDefault())
                                .contains("file")
                        ) {
                            fileExp += 10
                        }
                        if (activityInfo.applicationInfo != null && (activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
                            fileExp += 40
                        }
                        if (candidate.startsWith("com.android")) {
                            fileExp -= 1
                        }
                        // The first candidate to reach 50 wins and later ones are not examined, so
                        // the choice follows the order the query returns.
                        if (fileExp >= 50) {
                            fileManagerPackage = candidate
                            break
                        }
                    }
                    var launched = false
                    if (!TextUtils.isEmpty(fileManagerPackage)) {
                        // A second query looks up the chosen package's launcher activity so it can
                        // be started by explicit class name; only the first match is used.
                        val fileIntent = Intent(Intent.ACTION_MAIN)
                        fileIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                        fileIntent.setPackage(fileManagerPackage)
                        try {
                            val resolveList: List<ResolveInfo> = pm.queryIntentActivities(fileIntent, 0)
                            if (resolveList.size > 0) {
                                val resInfo = resolveList.get(0).activityInfo
                                if (resInfo != null) {
                                    fileIntent.setClassName(resInfo.packageName, resInfo.name)
                                    // NEW_TASK starts the file manager as its own task rather than
                                    // inside this one.
                                    fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    activity.startActivity(fileIntent)
                                    launched = true
                                }
                            }
                        } catch (unused: Exception) {
                        }
                    }
                    // Reached when no package scored 50, the launcher lookup found nothing, or
                    // starting it threw; the home screen is opened instead.
                    if (!launched) {
                        val launchIntent: Intent = Intent(Intent.ACTION_MAIN)
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        launchIntent.addCategory(Intent.CATEGORY_HOME)
                        activity.startActivity(launchIntent)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Runs whether or not anything was launched, because every exception above is
                // caught and at most printed.
                debugSheet.dismiss()
            }

            3 -> {
                val infoDialog = ptr as FileInfoDialog
                // The listener is optional; the dialog is dismissed either way, after the listener
                // has run.
                val listener = infoDialog.listener
                if (listener != null) {
                    listener.onSecondaryAction()
                }
                infoDialog.dismiss()
            }

            4 -> {
                val doodleActivity = ptr as ToolsPDFDoodleSelectActivity
                // Kinds 4, 7, 8 and 9 go through onBackPressed, so whatever back handling each
                // activity defines runs rather than a plain finish.
                doodleActivity.onBackPressed()
            }

            5 -> {
                // p1 carries the choice as text. Boolean.parseBoolean gives true only for "true"
                // in any letter case, and false for anything else. A null owner makes this kind do
                // nothing.
                val selected = p1 as String
                val switchLambda = ptr as SwitchLambda?
                if (switchLambda != null) {
                    switchLambda.invoke(java.lang.Boolean.parseBoolean(selected))
                }
            }

            6 -> {
                val session = ptr as Session
                session.clearWatermark()
                AnalyticsTracker.logAction("watermark_preview", "wtmk_preview_clear_click")
            }

            7 -> {
                val mergeActivity = ptr as ToolsEditMergeActivity
                mergeActivity.onBackPressed()
            }

            8 -> {
                val sortActivity = ptr as ToolsEditMergeSortDocActivity
                sortActivity.onBackPressed()
            }

            9 -> {
                val activity = ptr as ToolsMergePDFSortActivity
                activity.onBackPressed()
            }

            10 -> {
                val activity = ptr as OCRActivity
                activity.exitSelectTextMode()
            }

            11 -> {
                val fragment = ptr as OcrProgressDialog
                // ocrActivity() may return null, in which case only the analytics event is logged.
                val ocrActivity = fragment.ocrActivity()
                ocrActivity?.exitSelectTextMode()
                AnalyticsTracker.logAction("ocr_selecttext", "ocr_selecttext_done")
            }

            12 -> {
                val loadingDialog = ptr as OcrLoadingDialog
                val callback = loadingDialog.callback
                // The callback is told first, then the dialog closes and the close event is
                // logged.
                if (callback != null) {
                    callback.onLoadingClosed()
                }
                loadingDialog.dismissDialog()
                AnalyticsTracker.logAction("ocr_loading", "ocr_loading_close")
            }

            13 -> {
                val dialog = ptr as NoNetworkTimeoutDialog
                dialog.dismiss()
            }

            14 -> {
                val pdfErrorDialog = ptr as PdfErrorDialog
                val listener = pdfErrorDialog.listener
                if (listener != null) {
                    val action = listener.controller
                    // The resume-ad flag is cleared before leaving for the wireless settings
                    // screen; kind 15 does the same before opening a directory.
                    AdControllerHolder.get(action.activity).canShowResumeAd = false
                    val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                    val hostActivity = action.activity
                    // resultListener has to be set before launch, so the result coming back from
                    // settings reaches a ZenmeRexAction of kind 9 built from the controller and
                    // the listener's target.
                    hostActivity.resultListener = ZenmeRexAction(9, action, listener.target)
                    hostActivity.permissionLauncher.launch(intent)
                }
            }

            15 -> {
                val activity = ptr as DrateTroSingleResultActivity
                AdControllerHolder.get(activity).canShowResumeAd = false
                // The path is passed with its slash already percent-encoded as %2f.
                DocumentView.openDirectory(
                    6,
                    activity,
                    "ACE Scanner%2fPDF to Word"
                )
            }

            16 -> {
                val sheet = ptr as ActionSheetDialog
                val listener = sheet.listener
                if (listener != null) {
                    listener.onSecondaryAction()
                }
                sheet.dismiss()
            }

            17 -> {
                // p1 must be a Boolean here. True saves through handleSave with
                // PdfReaderViewLookup(activity, 4) as the follow-up. False skips saving and runs
                // pendingAction if one is queued.
                val isSaved = p1 as Boolean
                val activity = ptr as PDFReaderActivity
                if (isSaved) {
                    activity.handleSave(
                        true,
                        PdfReaderViewLookup(
                            activity,
                            4
                        )
                    )
                } else {
                    val task = activity.pendingAction
                    if (task != null) {
                        task.run()
                    }
                }
            }

            18 -> {
                val dialog = ptr as SaveCancelDialog
                val saveCancelAction = dialog.actionCallback
                // Without a callback there is no activity whose storage could be checked, so the
                // click does nothing.
                if (saveCancelAction == null) {
                    return
                }
                val activity = saveCancelAction.activity
                var hasSpace = true
                // The free-space test is skipped when the configured minimum is 0, and a StatFs or
                // config failure leaves hasSpace true. Example: a minimum of 200 MB needs more
                // than 200 * 1024 * 1024 = 209,715,200 available bytes in the files directory.
                try {
                    val stat = StatFs(activity.getFilesDir().getAbsolutePath())
                    val availableBlocksLong = stat.getAvailableBytes()
                    val needSpace = RemoteConfig.getInstance().minFreeSpaceMb(activity)
                    if (needSpace != 0L) {
                        hasSpace = availableBlocksLong > needSpace * 1024 * 1024
                    }
                } catch (unused: Throwable) {
                }
                if (!hasSpace) {
                    // With too little space only the storage sheet appears, and the dialog stays
                    // unchanged and usable.
                    StorageInfoSheet.StorageSheetFactory.showSheet(activity, null).show()
                    return
                }
                // From here the dialog is locked: both buttons are disabled, outside-touch and
                // back cancelling are turned off, the progress area and cancel button are hidden,
                // and the loading animation plays.
                dialog.confirmBtn?.setEnabled(false)
                dialog.cancelBtn?.setEnabled(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.progressContainer?.setVisibility(View.GONE)
                dialog.cancelBtn?.setVisibility(View.GONE)
                dialog.loadingView?.playAnimation()
                dialog.loadingView?.setVisibility(View.VISIBLE)
                if (dialog.actionCallback != null) {
                    // The follow-up runs as TaskRunnable kind 22 on the dialog's handler after 300
                    // ms; if the handler is null, nothing is posted.
                    dialog.handler?.postDelayed(TaskRunnable(dialog, 22), 300L)
                }
            }

            19 -> {
                val managerView = ptr as PDFTextEditManagerView
                val textStyle = managerView.editStyle
                // editStyle is replaced by a copy with isBold flipped rather than changed in
                // place, then the font drawer and style views are refreshed to show it.
                managerView.editStyle = textStyle.copy(isBold = !textStyle.isBold)
                val editorFontModeDrawer = managerView.fontModeDrawer
                if (editorFontModeDrawer != null) {
                    editorFontModeDrawer.refresh()
                }
                managerView.updateStyleViews()
            }

            20 -> {
                val undoRedoView = ptr as PDFTextEditUndoRedoView
                // Redo is only forwarded when a listener is attached; otherwise the click is
                // ignored.
                val redoManager = undoRedoView.undoRedoListener
                if (redoManager != null) {
                    redoManager.redo()
                }
            }

            21 -> {
                val adapter = ptr as GuideAdapter
                adapter.host.onGuideAction()
            }

            22 -> {
                val guideActivity = ptr as GuideA3Activity
                guideActivity.onNextClicked()
            }

            23 -> {
                val rd = ptr as ReaderDialog
                val listener = rd.listener
                if (listener != null) {
                    // onPrimary runs before the dialog is dismissed.
                    listener.onPrimary()
                }
                rd.dismiss()
            }

            24 -> {
                val settingDialog = ptr as SettingReaderDialog
                // The dialog is dismissed and the resume-ad flag cleared before onAllow runs.
                settingDialog.dismiss()
                AdControllerHolder.get(settingDialog.activity).canShowResumeAd = false
                settingDialog.listener.onAllow()
            }

            25 -> {
                val srd = ptr as SettingGalleryPromptDialog
                srd.dismiss()
            }

            26 -> {
                AnalyticsTracker.logAction("erase", "erase_watermark_remove")
                val activity = ptr as BaseEraseActivity
                activity.hideWatermarkTip()
                // Both paths use tool 103: it is selected directly while undo is available, and
                // otherwise showApplyProgress is called for it.
                if (!activity.undoDisabled) {
                    activity.onToolSelected(103)
                } else {
                    activity.showApplyProgress(103)
                }
            }

            27 -> {
                val removeBg = ptr as RemoveBgActivity
                removeBg.onToolClick()
            }

            28 -> {
                // Switches the pages screen to manual drawing. The mode is stored on both the
                // activity and its adapter, the auto and manual button groups swap selection, the
                // settings icon appears and the erase list hides.
                val selected = DrawingImageView.DrawMode.Manual
                val pagesActivity = ptr as RemoveBgPagesActivity
                pagesActivity.drawMode = selected
                val pageAdapter = pagesActivity.pageAdapter
                if (pageAdapter != null) {
                    pageAdapter.drawMode = selected
                }
                val autoGroup = pagesActivity.autoGroup
                BaseEraseActivity.setChildrenSelected(autoGroup, false)
                val manualGroup = pagesActivity.manualGroup
                BaseEraseActivity.setChildrenSelected(manualGroup, true)
                val imgSettings = pagesActivity.imgSettings
                if (imgSettings != null) {
                    imgSettings.setVisibility(View.VISIBLE)
                }
                val rvErase = pagesActivity.rvErase
                if (rvErase != null) {
                    rvErase.setVisibility(View.GONE)
                }
                val currentAdapter = pagesActivity.pageAdapter
                if (currentAdapter != null) {
                    // Only the selected page is rebound, with the mode passed as the payload so
                    // the adapter can apply a partial update.
                    currentAdapter.notifyItemChanged(pagesActivity.selectedPosition, selected)
                }
            }

            else -> {
                // Any kind outside 0 to 28 lands here and treats p1 as the file path for the page
                // view holder.
                val path = p1 as String
                val pvh = ptr as PageAdapter.PageViewHolder
                pvh.filePath = path
            }
        }
    }
}
