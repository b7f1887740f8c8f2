/*
 * Routes each click to one of many screens according to actionId: every ClickDispatcher2 pairs a
 * target object with an integer, and onClick casts target to the type that integer expects before
 * running that screen's handler. The pairing must match, since a mismatched target throws
 * ClassCastException at click time, and any actionId outside 0 to 28 falls to the final branch,
 * which treats target as a NoNetworkDialog. Most branches are short: they dismiss dialogs, toggle
 * visibility, update a setting and log events through AnalyticsTracker. Branch 0 is the largest:
 * it validates the feedback form, builds an email body with tags, attaches image and scan-log
 * URIs, sends the email, then reports and logs events keyed by the "eif_s" intent extra.
 */
package app.ui.dispatch

import app.filter.AdjustType
import adsdebug.AdBannerDebugDialog
import app.analytics.AnalyticsTracker
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.FileProvider
import androidx.media3.ui.PlayerControlView
import app.dialog.CaptureDialog
import com.google.android.spw.fc.FeedbackReasons
import com.my.target.l9_2
import com.my.target.o0_2
import app.fileutil.FileUtil
import app.fileutil.PrefsManager
import copy.CreateFolderListener
import app.crop.CropPagerAdapter
import debug.DebugLog
import debugdialogs.ShowOnceDebugDialog
import app.ai.dialog.NewScanDialog
import app.ai.dialog.SortDialog
import app.ai.dialog.RenameAiFolderDialog
import app.enums.FeedbackReason as FeedbackType
import app.enums.PaperSize
import app.enums.SortField
import feedback.ReasonItem
import feedback.FeedbackUtils
import app.sheet.AdjustAskDialog
import app.sheet.BottomSheetDialogs
import app.sheet.ErrorDialog
import app.sheet.ErrorRetryDialog
import input.InputHolder
import app.bridge2.ErrorLogger
import app.misc.MiscUtils
import papersize.FilterTypeDialog
import app.ocr.NoNetworkDialog
import app.dratetro.PdfErrorDialog
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.ModifyFilterValueView
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFileActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import zalrorio.scan.pdf.scanner.free.utils.eventSource
import app.upgrade.ConfigHolder
import app.dialog6.RenameFileDialog
import app.filedata.AppSettings
import app.update.UpdateDialog
import app.tasks3.WatermarkDialog
import java.io.File

/**
 * The listener keeps no state besides target and actionId, and every click re-reads the target's
 * current fields, so results depend on the target's state at click time rather than when the
 * listener was built.
 */
class ClickDispatcher2(val target: Any, val actionId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (this.actionId) {
            0 -> {
                val activity = target as FeedbackActivity
                // With dratetro this counts the ticked options. Otherwise the count is at most 1:
                // getOrNull returns null when selectedPosition is out of range (e.g. -1), so
                // nothing is counted. A null adapter also counts as 0.
                val selectedCount = if (activity.isDrateTro) {
                    activity.drateTroAdapter?.getSelectedOptions()?.size ?: 0
                } else {
                    val adapter = activity.reasonAdapter
                    if (adapter != null) {
                        val selected = ArrayList<ReasonItem>()
                        val option = adapter.options.getOrNull(adapter.selectedPosition)
                        if (option != null) {
                            selected.add(option)
                        }
                        selected.size
                    } else {
                        0
                    }
                }
                // The checks run in order. With nothing selected, the error icon and text appear.
                // Only when something is selected is selectedReasonRes checked, and a value of 0
                // shakes the reason list. Only when both checks pass does the form go on to build
                // and send the email.
                if (selectedCount == 0) {
                    activity.errorIcon?.visibility = View.VISIBLE
                    activity.errorView?.visibility = View.VISIBLE
                } else if (activity.selectedReasonRes == 0) {
                    // No reason chosen yet: show the hint and shake the reason list
                    val reasonLayout = activity.reasonLayout
                    if (reasonLayout != null) {
                        activity.reasonHint?.visibility = View.VISIBLE
                        // Stops any property animation or legacy view animation still running on
                        // the layout, so the new shake starts from a stopped view.
                        reasonLayout.animate().cancel()
                        reasonLayout.clearAnimation()
                        // Converts 4dp to whole pixels with rounding. At density 2.75 this gives 4
                        // * 2.75 + 0.5 = 11.5, truncated to 11. At density 0.1 it gives 0.9,
                        // truncated to 0, and coerceAtLeast raises it to 1 so the shake never
                        // vanishes.
                        val offset = (4.0f * activity.resources.displayMetrics.density + 0.5).toInt().toFloat()
                            .coerceAtLeast(1.0f)
                        // The keyframes swing the layout to +offset and -offset twice, then to a
                        // damped ±0.6 * offset, and end at 0. The layout therefore settles back in
                        // place after 420 ms.
                        val animator = ObjectAnimator.ofFloat(
                            reasonLayout, View.TRANSLATION_X,
                            0.0f, offset, -offset, offset, -offset, offset * 0.6f, 0.6f * -offset, 0.0f
                        )
                        animator.duration = 420L
                        animator.start()
                    }
                } else {
                    val content = activity.contentEditText?.text.toString()
                    val adapter = activity.reasonAdapter
                    if (adapter != null) {
                        val selected = ArrayList<ReasonItem>()
                        val option = adapter.options.getOrNull(adapter.selectedPosition)
                        if (option != null) {
                            selected.add(option)
                        }
                    }
                    val imagePaths = activity.imagePaths
                    // The email body is the user's trimmed text, three newlines, then a tag
                    // section. Which tag section is used depends on whether the screen is in
                    // dratetro mode.
                    val builder = StringBuilder().append(content.trim().toString()).append("\n\n\n")
                    val feedbackContent: String
                    if (activity.isDrateTro) {
                        builder.append("dratetro Tag:")
                        for ((index, option) in activity.drateTroOptions.withIndex()) {
                            if (option.isChecked) {
                                val type = activity.drateTroTypes.getOrNull(index)
                                if (type != null) {
                                    builder.append(activity.getTagText(FeedbackReasons.labelRes(type)))
                                    builder.append(",")
                                }
                            }
                        }
                        // Drops the trailing comma left by the loop, e.g. "dratetro Tag:A,B,"
                        // becomes "dratetro Tag:A,B".
                        feedbackContent = builder.toString().trimEnd(',')
                    } else {
                        // Each tag is appended with a trailing comma, and the last comma is
                        // trimmed when the section is added. For example, a type label A and a
                        // reason B give "Tag:A,B". If neither is set, the body ends with a bare
                        // "Tag:".
                        val tags = StringBuilder()
                        val type = activity.selectedFeedbackType
                        if (type != null) {
                            tags.append(activity.getTagText(FeedbackReasons.labelRes(type)))
                            tags.append(",")
                        }
                        val reasonRes = activity.selectedReasonRes
                        if (reasonRes > 0) {
                            tags.append(activity.getTagText(reasonRes))
                            tags.append(",")
                        }
                        feedbackContent = builder.append("Tag:").append(tags.toString().trimEnd(',')).toString()
                    }
                    DebugLog.d("testFeedback content= \n " + feedbackContent)
                    // Screenshot URIs use the activity's fileProviderAuthority. The scan log file
                    // below uses packageName + ".provider" instead, so both authorities must be
                    // declared for both kinds of attachment to resolve.
                    val uris = ArrayList<Uri>()
                    if (imagePaths != null) {
                        for (path in imagePaths) {
                            uris.add(FileProvider.getUriForFile(activity, activity.fileProviderAuthority, File(path)))
                        }
                    }
                    // Attach the stored scan log, if any
                    try {
                        val settings = AppSettings.get(activity)
                        // The scan log is read from preferences key "ps_msl_entries" only when the
                        // settings object has no cached value, and the result is cached on it. An
                        // empty string means no log file is attached.
                        if (settings.scanLogEntries == null) {
                            settings.scanLogEntries = PrefsManager.get(settings.context).getString("ps_msl_entries", "")
                        }
                        val entries = settings.scanLogEntries ?: ""
                        if (entries.isNotEmpty()) {
                            val logText = "log:\n" + entries + "\n"
                            // The log is rewritten into the same cache file on every submit,
                            // replacing the previous copy. It is attached only when the written
                            // file exists and is non-empty.
                            val file = File(activity.cacheDir, "feedback_scan_log.txt")
                            file.writeText(logText)
                            if (file.exists() && file.length() > 0L) {
                                uris.add(
                                    FileProvider.getUriForFile(
                                        activity, activity.application.packageName + ".provider", file
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while preparing the log is only printed, so the email is
                        // still sent without the log attachment.
                        try {
                            e.printStackTrace()
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                    }
                    // The email is sent before any reporting or analytics. An exception thrown
                    // from here is not caught in this method and would skip every step below.
                    FeedbackUtils.sendFeedbackEmail(activity, activity.recipient, feedbackContent, uris)
                    // 2050 is the default used when the "eif_s" extra is missing. The same default
                    // is used at each later read of the extra.
                    val source = activity.intent.getIntExtra("eif_s", 2050)
                    val isScanQuit = source == 2053 || source == 2057 || source == 2058
                    val isUploadType = when (activity.selectedFeedbackType) {
                        FeedbackType.POOR_FILTER, FeedbackType.CROP_INACCURATE, FeedbackType.BLURRY_IMAGE -> true
                        else -> false
                    }
                    // The report is sent only when all three conditions hold: the source is 2053,
                    // 2057 or 2058, the type is one of the three listed feedback types, and
                    // RemoteConfig enables uploads.
                    if (isScanQuit && isUploadType && RemoteConfig.get().isUploadEnabled(activity)) {
                        // runCatching swallows any failure in building or sending the report, so
                        // the analytics events below are still logged.
                        runCatching {
                            val issueBuilder = StringBuilder()
                            val type = activity.selectedFeedbackType
                            if (type != null) {
                                issueBuilder.append(activity.getTagText(FeedbackReasons.labelRes(type)))
                            }
                            // Here the comma is added only between parts, so issueType is "A",
                            // "B", "A,B" or empty, and never has a trailing comma.
                            if (activity.selectedReasonRes > 0) {
                                if (issueBuilder.isNotEmpty()) {
                                    issueBuilder.append(",")
                                }
                                issueBuilder.append(activity.getTagText(activity.selectedReasonRes))
                            }
                            val issueType = issueBuilder.toString()
                            FeedbackReporter.report(activity.applicationContext, issueType, feedbackContent)
                        }
                    }
                    val otherName = "other"
                    if (activity.isDrateTro) {
                        // The reasons for the source are indexed in parallel with the adapter's
                        // options, so option i is matched to types[i].
                        val types = FeedbackReasons.reasonsFor(activity.intent.getIntExtra("eif_s", 2050))
                        activity.drateTroAdapter?.options?.forEachIndexed { index, option ->
                            try {
                                val from = activity.intent.getIntExtra("eif_s", 2050)
                                // Options beyond the list returned by FeedbackReasons.reasonsFor are skipped, so a
                                // mismatch in list lengths drops events instead of throwing.
                                if (option.isChecked && index >= 0 && index < types.size) {
                                    val type = types.getOrNull(index)
                                    AnalyticsTracker.log(
                                        "feedback",
                                        "feedback_submit_" + (if (type != null) FeedbackReasons.eventName(type) else "other")
                                    )
                                    // Sources 2051 and 2052 log by enum ordinal, and 2054 logs the
                                    // dratetro click event. Other sources log only the submit
                                    // event.
                                    if (from != 2051 && from != 2052) {
                                        if (from == 2054) {
                                            val drateTroType = types.getOrNull(index)
                                            AnalyticsTracker.log(
                                                "feedback_dratetro",
                                                "fb_dratetro_click_" +
                                                    (if (drateTroType != null) FeedbackReasons.eventName(drateTroType) else "other")
                                            )
                                        }
                                    } else {
                                        // types[index] cannot go out of range here, because the
                                        // condition above already checked the index. Ordinals 0,
                                        // 14, 6 and 7 get their own names, and every other ordinal
                                        // logs "feedback_others", which is a different event from
                                        // "feedback_other".
                                        val ordinal = types[index].ordinal
                                        val name = when (ordinal) {
                                            0 -> "poorfilter"
                                            14 -> "other"
                                            6 -> "slow"
                                            7 -> "bug"
                                            else -> "others"
                                        }
                                        AnalyticsTracker.log("feedback", "feedback_" + name)
                                    }
                                }
                            } catch (e: Exception) {
                                try {
                                    e.printStackTrace()
                                } catch (t: Throwable) {
                                    t.printStackTrace()
                                }
                            }
                        }
                    } else {
                        // Outside dratetro mode exactly one submit event is logged for the single
                        // selected type. Sources 2051 and 2052 add a second "feedback_" event
                        // named after the same type.
                        val type = activity.selectedFeedbackType
                        AnalyticsTracker.log(
                            "feedback",
                            "feedback_submit_" + (if (type != null) FeedbackReasons.eventName(type) else "other")
                        )
                        val from = activity.intent.getIntExtra("eif_s", 2050)
                        if (from == 2051 || from == 2052) {
                            val currentType = activity.selectedFeedbackType
                            AnalyticsTracker.log(
                                "feedback",
                                "feedback_" + (if (currentType != null) FeedbackReasons.eventName(currentType) else otherName)
                            )
                        }
                    }
                    // These checks read the source again and are independent of the branches
                    // above, so a source of 2051 also logs the settings submit event.
                    if (activity.intent.getIntExtra("eif_s", 2050) == 2051) {
                        AnalyticsTracker.log("settings", "settings_feedback_submit")
                    }
                    if (activity.intent.getIntExtra("eif_s", 2050) == 2053) {
                        // Any scan-quit page value outside 0 to 4 is logged as "camera", the same
                        // as page 0.
                        val page = when (AppSettings.get(activity).getScanQuitPage()) {
                            0 -> "camera"
                            1 -> "crop"
                            2 -> "filter"
                            3 -> "ocrresult"
                            4 -> "erase"
                            else -> "camera"
                        }
                        AnalyticsTracker.log("scanquit_ask", "scanquit_ask_ok_" + page)
                    }
                }
            }
            // The player controls' full-screen toggle: the library's own button handles it.
            1 -> (target as PlayerControlView).findViewById<View>(androidx.media3.ui.R.id.exo_fullscreen)?.performClick()
            2 -> {
                val activity = target as DebugShowOnceViewActivity
                val dialog = ShowOnceDebugDialog(activity, 1, null)
                dialog.setupViews()
                dialog.show()
            }
            3 -> {
                val activity = target as AddSignatureActivity
                // The click toggles the signature panel. Closing it goes through
                // hideSignaturePanel. Opening it shows the mask, title, toolbar and panel, and
                // hides the bottom bar and the add button.
                if (activity.getSignaturePanel().visibility == View.VISIBLE) {
                    activity.hideSignaturePanel()
                } else {
                    activity.signatureMask.visibility = View.VISIBLE
                    activity.signatureTitle.visibility = View.VISIBLE
                    activity.bottomBar.visibility = View.GONE
                    activity.signatureToolbar.visibility = View.VISIBLE
                    activity.addButton.visibility = View.GONE
                    activity.getSignaturePanel().visibility = View.VISIBLE
                }
            }
            4 -> {
                val dialog = target as NewScanDialog
                val name = dialog.nameEditText?.text?.toString() ?: ""
                // validateFileName returns 1 for a valid name, and any other code is turned into a
                // message by getErrorMessage. A duplicate name uses code -5. The name is not
                // trimmed here, unlike branch 23, so the duplicate check compares the raw text.
                val check = FileUtil.validateFileName(name)
                if (check != 1) {
                    dialog.hintLabel?.text = dialog.getErrorMessage(check, dialog.context)
                    dialog.hintLabel?.visibility = View.VISIBLE
                } else if (dialog.existingNames.contains(name)) {
                    dialog.hintLabel?.text = dialog.getErrorMessage(-5, dialog.context)
                    dialog.hintLabel?.visibility = View.VISIBLE
                } else {
                    // The listener receives the name before the dialog is dismissed. On either
                    // error path the dialog stays open with the hint shown.
                    dialog.listener.onNameEntered(name)
                    dialog.dismiss()
                }
            }
            5 -> (target as RenameAiFolderDialog).dismiss()
            6 -> {
                val dialog = target as SortDialog
                // The field is only switched to creation date and the icons redrawn. The dialog
                // stays open, so the sort choice is not applied by this click.
                dialog.currentSelectedSortContentType = SortField.CREATION_DATE
                dialog.updateSortIcons()
            }
            7 -> (target as PopupWindow).dismiss()
            8 -> {
                val dialog = target as UpdateDialog
                // The global flag is set before the update starts.
                MiscUtils.updateClicked = true
                val info = dialog.updateInfo
                if (info != null) {
                    // isGroupA is true only when abGroup equals "A". Any other value, including
                    // null, sets it to false. The update info may be null and is passed to
                    // startUpdate unchanged.
                    info.isGroupA = dialog.abGroup == "A"
                }
                dialog.updateHelper.startUpdate(dialog.hostActivity, info)
                val configHolder = ConfigHolder.getInstance()
                configHolder.load()
                configHolder.config.value
                // The event name ends with the dialog's eventSource(). The listener is notified
                // before the dialog is dismissed.
                AnalyticsTracker.log("app_update", "update_click_" + dialog.eventSource())
                dialog.listener?.onUpdateClick()
                dialog.dismiss()
            }
            9 -> (target as Dialog).dismiss()
            10 -> (target as CropPagerAdapter).host.setEditMode(false)
            11 -> {
                val holder = target as InputHolder
                val editText = holder.editText
                if (editText != null) {
                    editText.text?.clear()
                    holder.refreshState()
                }
            }
            12 -> {
                val dialog = target as CaptureDialog
                // cancel runs the dialog's cancel path before dismiss closes it.
                dialog.cancel()
                dialog.dismiss()
            }
            13 -> {
                val activity = target as ViewDocActivity
                // Sharing needs a positive selection count, a non-null document and a non-empty
                // selection list. If any of these fails, the click does nothing and logs nothing.
                if (activity.adapter.selectedCount > 0) {
                    val selected = activity.adapter.selectedDocuments
                    if (activity.document != null && !selected.isEmpty()) {
                        activity.getShareHelper().startShare(
                            listOf(activity.document!!), selected, shareMode = "filedetail_select"
                        )
                        AnalyticsTracker.log("share", "share_click_from_selectimg")
                    }
                }
            }
            14 -> {
                val view = target as ModifyFilterValueView
                // The adjust type is set first, so the listener is notified with the type read
                // back after the change, not with the old one.
                view.adjustType = AdjustType.CONTRAST
                view.refreshAdjustItems()
                view.listener?.onAdjustTypeChanged(view.currentAdjustType)
            }
            15 -> {
                // The event is logged before the cast, so it is recorded even when target is not
                // an AdjustAskDialog.
                AnalyticsTracker.log("adjust_ask", "adjust_ask_click_current")
                val dialog = target as AdjustAskDialog
                val callback = dialog.filter
                if (callback != null) {
                    // The dialog is dismissed whether or not a filter callback exists.
                    callback.filterView.listener?.onApplyAdjust(true, false)
                }
                dialog.dismiss()
            }
            16 -> {
                val dialog = target as ErrorDialog
                // The retry event is logged only when the host is a FilterActivity. Its suffix is
                // "id" when showRetry is true and "doc" otherwise. Branch 17 below does the same
                // retry and dismiss without the event.
                if (dialog.activity is FilterActivity) {
                    AnalyticsTracker.log("filter", "filter_nonet_retry_" + (if (dialog.showRetry) "id" else "doc"))
                }
                dialog.listener?.onRetry()
                dialog.dismiss()
            }
            17 -> {
                val dialog = target as ErrorDialog
                dialog.listener?.onRetry()
                dialog.dismiss()
            }
            18 -> {
                // The remove-tracking sheet's negative button: keep the tracking.
                val dialog = target as BottomSheetDialogs
                // isShown is set before the listener runs, so the listener already sees the sheet
                // marked as shown.
                dialog.isShown = true
                dialog.listener?.onKeep()
                dialog.dismiss()
            }
            19 -> {
                val dialog = target as FilterTypeDialog
                // The paper size is saved only when the selection differs from the current one. It
                // is stored both on the settings object and in preferences under
                // "id_card_paper_size" by enum name. A null selection falls back to A4, and the
                // dialog always closes.
                if (dialog.adapter?.selectedDocumentType != dialog.currentPaperSize) {
                    val settings = AppSettings.get(dialog.hostContext)
                    val paperSize = dialog.adapter?.selectedDocumentType ?: PaperSize.A4
                    settings.idCardPaperSize = paperSize
                    PrefsManager.get(settings.context).putString("id_card_paper_size", paperSize.name)
                    dialog.listener.onPaperSizeSelected(dialog.adapter?.selectedDocumentType ?: PaperSize.A4)
                }
                dialog.dismiss()
            }
            20 -> (target as WatermarkDialog).editText?.setText("")
            21 -> (target as l9_2).A?.c()
            22 -> (target as o0_2).g.b(2, v)
            23 -> {
                val dialog = target as RenameFileDialog
                // Unlike branch 4, the name is trimmed before validation, so surrounding spaces
                // are neither checked nor passed on.
                val name = dialog.nameInput?.text?.toString()?.trim() ?: ""
                val check = FileUtil.validateFileName(name)
                if (check != 1) {
                    dialog.errorView?.text = dialog.getErrorMessage(check, dialog.context)
                    dialog.errorView?.visibility = View.VISIBLE
                } else if (dialog.onRename(name)) {
                    dialog.errorView?.text = dialog.getErrorMessage(-5, dialog.context)
                    dialog.errorView?.visibility = View.VISIBLE
                } else {
                    AnalyticsTracker.log("rename", "rename_ok")
                    AnalyticsTracker.log("corefeature_use", "feature_ok_merge")
                    val optionView = dialog.toggleIcon
                    // The toggle counts as checked only when the icon exists and is selected.
                    val checked = optionView != null && optionView.isSelected
                    dialog.callback.onRenamed(name, checked)
                    dialog.dismiss()
                }
            }
            24 -> {
                (target as AdBannerDebugDialog).showConfigDialog(
                    "Banner Config",
                    AdBannerDebugDialog.BANNER_NAMES,
                    AdBannerDebugDialog.BANNER_CHECKED,
                    AdBannerDebugDialog.BANNER_KEYS
                )
            }
            25 -> {
                val activity = target as CopyDocActivity
                val stack = activity.folderStack
                if (!stack.isEmpty()) {
                    // The top of the stack is the folder currently shown, and the new folder is
                    // created inside it. An empty stack makes the click do nothing.
                    val folder = stack.peek()
                    NewScanDialog.create(activity, folder, CreateFolderListener(activity, folder)).show()
                }
            }
            26 -> {
                val activity = target as MoveFileActivity
                val stack = activity.folderStack
                // A back press pops to the parent folder. At the root (stack size 1 or less) the
                // activity finishes instead, so the last folder is never popped.
                if (stack.size > 1) {
                    stack.pop()
                    activity.showCurrentFolder()
                } else {
                    activity.finish()
                }
            }
            27 -> {
                val activity = target as SearchActivity
                // The type is set before the tabs refresh and the search runs, so both see search
                // type 3.
                activity.searchType = 3
                activity.refreshTypeTabs()
                activity.search(false)
                AnalyticsTracker.log("search", "search_ocr_click")
                AnalyticsTracker.log("homepage", "home_search_tag_click_ocr")
            }
            28 -> {
                val dialog = target as PdfErrorDialog
                dialog.retryListener?.onRetry()
                dialog.dismiss()
            }
            else -> {
                val dialog = target as NoNetworkDialog
                try {
                    // Opens the system wireless settings screen. If that fails, for example
                    // because no activity handles the action, the error is logged. This branch
                    // never dismisses the dialog.
                    val intent = Intent("android.settings.WIRELESS_SETTINGS")
                    dialog.host.startActivity(intent)
                } catch (e: Exception) {
                    ErrorLogger.logError("scacl", e)
                }
            }
        }
    }
}
