/*
 * Runs one of many click or callback actions, chosen by the integer code fixed at construction, so
 * a single function-typed object can serve as the listener for unrelated screens, dialogs and
 * views. Each branch first casts the argument (a View in most cases, a String name for code 5) and
 * then casts the stored target to the type it expects. A code paired with the wrong target or
 * argument fails with a ClassCastException when the event fires. Branches log analytics events,
 * change target state, dismiss dialogs or start screens; only code 5 returns a meaningful value.
 */
package app.action

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import app.analytics.AnalyticsTracker
import app.analytics2.UsageTracker
import app.compat.PermissionUtils
import app.dialog5.FileInfoDialog
import app.dialog6.ConfirmDialog
import app.dialog6.PasswordDialog
import app.dialog7.ExportProgressDialog
import app.dialog7.ShareDialog
import app.dialog8.RefuseGalleryWithListener
import app.dialog8.SettingCameraDialog
import app.dialog8.SettingGalleryPromptDialog
import app.dialog8.SettingReaderDialog
import paywall.SourceNavigator
import paywall.SubscribeBaseActivity
import app.sheet2.ActionSheetDialog
import app.task.ViewRunnable
import app.watermark.Session
import ocr.OcrSelectView
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportSearchFileActivity
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkActivity
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewAdapter
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.DrateTroSingleResultActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.splash.guide.GuideA3Activity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterDiscountSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanFilterOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXOldSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXNewSubscribeActivity

/**
 * One generic wrapper for several click and callback handlers. [kind] selects the action;
 * each handler casts its argument and [target] back to the types it expects and runs its body.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
class ClickHandler(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : (Any?) -> Any {
    /**
     * Every branch casts the argument to a non-null type before doing anything else, even where
     * the result is unused, so a null or wrongly typed argument throws before any action runs.
     */
    override fun invoke(p1: Any?): Any {
        // Negative codes and codes above 28 fall to the else branch, which treats the target as
        // Page2PlanXNewSubscribeActivity.
        when (kind) {
            0 -> { // ToolsCompressPDFActivity
                val v = p1 as View
                (target as ToolsCompressPDFActivity).onBackPressed()
            }

            1 -> { // ImportFilesActivity
                val v = p1 as View
                val a = target as ImportFilesActivity
                // The event is logged only while the flag is still false; nothing here clears it,
                // so later clicks skip logging but still open the search screen.
                if (!a.isPendingResult) {
                    a.isPendingResult = true
                    AnalyticsTracker.logAction("tools_pass", "tools_fileselect_search_importfiles")
                }
                a.startActivity(Intent(a, ImportSearchFileActivity::class.java))
            }

            2 -> { // FileInfoDialog
                val v = p1 as View
                val d = target as FileInfoDialog
                // With no listener set, the dialog is still dismissed.
                d.listener?.onPrimaryAction()
                d.dismiss()
            }

            3 -> { // Session
                val v = p1 as View
                val d = target as Session
                // The show event fires only when the panel exists and is hidden; with a null
                // panel, nothing is shown or logged here, but refreshAdjustPanel still runs and
                // the click event is still logged.
                if (d.adjustView != null && d.adjustView?.getVisibility() == View.GONE) {
                    AnalyticsTracker.logAction("watermake_edit", "wtmk_adjust_show")
                }
                d.adjustView?.setVisibility(View.VISIBLE)
                d.refreshAdjustPanel()
                AnalyticsTracker.logAction("watermark_preview", "wtmk_preview_adjust_click")
            }

            4 -> { // WatermarkActivity
                val v = p1 as View
                AnalyticsTracker.logAction("watermark_preview", "wtmk_preview_done")
                (target as WatermarkActivity).apply {
                    // The flag is set before finishPreview runs, so that method sees the done
                    // state.
                    isDoneClicked = true
                    finishPreview()
                }
            }

            5 -> { // ToolsEditMergeSortDocActivity
                // This is the only branch that takes a String and returns a non-Unit value, a
                // boxed Boolean.
                val name = p1 as String
                // true when the name is already taken
                return (target as ToolsEditMergeSortDocActivity).run {
                    // makeUniqueName hands back the name unchanged when it is free in the current
                    // folder; any other string means a clash, so for a taken name "Report" the
                    // altered result makes this true.
                    fileNameHelper().makeUniqueName(name, currentFolder()) != name
                }
            }

            6 -> { // OCRActivity
                val v = p1 as View
                val a = target as OCRActivity
                // The usage report runs before the pro check, so it is sent even when the export
                // is then refused.
                if (a.shouldReportShare() && !a.hasReportedShare()) {
                    UsageTracker.reportOcrUsage(a, "pre_share")
                }
                // When access is denied, the early return skips both the export and the click
                // event.
                if (!a.checkProAccess("OCR_export", withoutSubscribe = false)) return Unit
                a.exportResult(null)
                // The event name ends with the export source, so each source is counted under its
                // own name.
                AnalyticsTracker.logAction("ocrresult", "ocrresult_export_click_" + a.getExportSource())
            }

            7 -> { // OcrSelectView
                val v = p1 as View
                val d = target as OcrSelectView
                // Turning off adapter selection first, then clearing the activity's select flag
                // and hiding its layout, ends text-selection mode; when no activity is found, only
                // the adapter changes.
                d.textAdapter?.setSelectionEnabled(false)
                d.getOcrActivity()?.let { ctx ->
                    ctx.isSelectMode = false
                    ctx.selectTextLayout?.visibility = View.GONE
                }
                AnalyticsTracker.logAction("ocr_selecttext", "ocr_selecttext_close")
            }

            8 -> { // PasswordDialog
                val v = p1 as View
                val d = target as PasswordDialog
                // A missing input view gives an empty string through orEmpty, and trim makes
                // whitespace-only input count as empty.
                val inputPassword = d.passwordInput?.text?.toString().orEmpty().trim()
                if (inputPassword.isNotEmpty()) {
                    // The listener alone decides correctness; on success, this branch neither
                    // dismisses the dialog nor clears an earlier error.
                    val isCorrect = d.listener.checkPassword(inputPassword)

                    if (isCorrect) {
                        AnalyticsTracker.logAction("files_pswd", "pswd_enter_ok_Y")

                    } else {
                        // PASSWORD IS INCORRECT: Show error, do NOT dismiss.
                        d.errorView?.visibility = View.VISIBLE
                        // The error view and text colour stay set until other code resets them.
                        d.passwordInput?.setTextColor(Color.parseColor("#FF2B3C"))
                        AnalyticsTracker.logAction("files_pswd", "pswd_enter_ok_N")

                    }
                } else {
                    // Show error if input is empty
                    d.errorView?.visibility = View.VISIBLE
                    // Empty input takes the same error path as a wrong password and logs the same
                    // N event.
                    d.passwordInput?.setTextColor(Color.parseColor("#FF2B3C"))
                    AnalyticsTracker.logAction("files_pswd", "pswd_enter_ok_N")

                }
            }

            9 -> { // ConfirmDialog
                val v = p1 as View
                val d = target as ConfirmDialog
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                d.dismiss()
                d.onNegative.invoke()
            }

            10 -> { // DrateTroSingleResultActivity
                val v = p1 as View
                AnalyticsTracker.logAction("satisfy_dratetro", "satisfy_dratetro_close")
                (target as DrateTroSingleResultActivity).apply {
                    // INVISIBLE hides the layout but keeps its space, unlike GONE.
                    satisfyLayout?.setVisibility(View.INVISIBLE)
                }
            }

            11 -> { // ActionSheetDialog
                val v = p1 as View
                val sheet = target as ActionSheetDialog
                sheet.listener?.onPrimaryAction()
                sheet.dismiss()
            }

            12 -> { // PDFReaderActivity
                val v = p1 as View
                AnalyticsTracker.logAction("files_readpage", "pdfread_convert_click")
                (target as PDFReaderActivity).apply {
                    // The bars are updated without a page refresh before the convert sheet is
                    // shown.
                    updateBars(needRefreshPage = false)
                    bottomConvertView?.visibility = View.VISIBLE
                    bottomConvertView?.sheetContainer?.visibility = View.VISIBLE
                    bottomConvertView?.registration?.register()
                    // Posting to the main looper runs ViewRunnable after the current click
                    // finishes, after the container has been made visible; with no sheet, nothing
                    // is posted.
                    bottomConvertView?.bottomSheet?.let { bottomsheetLayout ->
                        Handler(Looper.getMainLooper()).post(ViewRunnable(bottomsheetLayout, true, 1))
                    }
                }
            }

            13 -> { // ExportProgressDialog
                val v = p1 as View
                val progDlg = target as ExportProgressDialog
                // Unlike the confirm and settings dialogs, the listener here runs before the
                // dismiss.
                progDlg.listener.onConfirm()
                progDlg.dismiss()
            }

            14 -> { // ShareDialog
                val v = p1 as View
                val a = target as ShareDialog
                // The paywall is opened from the dialog's host activity with fixed arguments; the
                // dialog itself stays open.
                SubscribeBaseActivity.Launcher.startWithDefaults(a.activity9, 7, "wm6", -1)
            }

            15 -> { // PDFPreviewActivity
                val v = p1 as View
                (target as PDFPreviewActivity).onMenuClick()
            }

            16 -> { // PDFPreviewAdapter
                val v = p1 as View
                (target as PDFPreviewAdapter).host.updateAdState(hasAd = false)
            }

            17 -> { // GuideA3Activity
                val v = p1 as View
                (target as GuideA3Activity).onNextClick()
            }

            18 -> { // SettingCameraDialog
                val v = p1 as View
                val s = target as SettingCameraDialog
                // Dismissing comes first; a null listener means nothing else happens.
                s.dismiss()
                s.listener?.onAllowClick()
            }

            19 -> { // SettingReaderDialog
                val v = p1 as View
                val s = target as SettingReaderDialog
                s.dismiss()
                AnalyticsTracker.logAction("pms", "pms_click_set_reader")
                // The reader-settings button logs its event and then hands off to the cancel
                // callback.
                s.listener.onCancel()
            }

            20 -> { // RefuseGalleryWithListener
                val v = p1 as View
                val s = target as RefuseGalleryWithListener
                s.dismiss()
                // The listener is non-null here, so onPrimary always runs after the dismiss.
                s.listener.onPrimary()
            }

            21 -> { // SettingGalleryPromptDialog
                val v = p1 as View
                val s = target as SettingGalleryPromptDialog
                // Permissions are requested, then ads are turned off for this activity, before the
                // dialog is closed.
                PermissionUtils.requestPermissions(s.activity, s.mode)
                AdController.Companion.get(s.activity).adsEnabled = false
                s.dismiss()
                AnalyticsTracker.logAction("pms", "pms_click_set_gallery")
            }

            22 -> { // BaseEraseActivity
                // This cast is stricter than the others: a plain View argument throws here.
                val v = p1 as ViewGroup
                (target as BaseEraseActivity).apply {
                    // The first click initialises mode 102; later clicks switch to it instead.
                    if (!isInitialized) {
                        initMode(102)
                    } else {
                        switchMode(102)
                    }
                }
            }

            23 -> { // RemoveBgPagesActivity
                val v = p1 as View
                (target as RemoveBgPagesActivity).onDoneClick()
            }

            24 -> { // SourceNavigator
                val v = p1 as View
                (target as SourceNavigator).onBackPressed()
            }

            25 -> { // Page1PlanFilterDiscountSubscribeActivity
                val v = p1 as AppCompatTextView
                (target as Page1PlanFilterDiscountSubscribeActivity).apply {
                    when {
                        // The six-month check comes first here, so if both plans were selected the
                        // six-month plan would be sent; code 27 checks in the reverse order.
                        iv6MonthsBg?.isSelected == true -> {
                            SubscribeBaseActivity.sendWithDefaults(this, "halfyearbasic", 1)
                        }
                        iv1MonthBg?.isSelected == true -> {
                            SubscribeBaseActivity.sendWithDefaults(this, "promonthlybase", 2)
                        }
                        else -> {
                            // With no plan selected, the lambda clicks the same text view again,
                            // so this handler can run a second time once requireSubscriptionThen
                            // calls it.
                            requireSubscriptionThen { v.performClick() }
                        }
                    }
                }
            }

            26 -> { // Page1PlanFilterOlderSubscribeActivity
                val v = p1 as View
                val a = target as Page1PlanFilterOlderSubscribeActivity
                when {
                    // These views are non-null here, so no safe calls are needed; when neither
                    // plan is selected, the default send is used.
                    a.iv1MonthBg.isSelected -> SubscribeBaseActivity.sendWithDefaults(a, "promonthlybase", 2)
                    a.iv6MonthsBg.isSelected -> SubscribeBaseActivity.sendWithDefaults(a, "halfyearbasic", 1)
                    else -> SubscribeBaseActivity.sendWithDefaults(a)
                }
            }

            27 -> { // Page1PlanXNewSubscribeActivity
                // This needs an AppCompatTextView, a stricter argument than the plain View most
                // branches accept.
                val v = p1 as AppCompatTextView
                (target as Page1PlanXNewSubscribeActivity).apply {
                    when {
                        // The one-month plan wins if both are selected, the opposite of code 25.
                        iv1MonthBg?.isSelected == true -> {
                            SubscribeBaseActivity.sendWithDefaults(this, "promonthlybase", 2)
                        }
                        iv6MonthsBg?.isSelected == true -> {
                            SubscribeBaseActivity.sendWithDefaults(this, "halfyearbasic", 1)
                        }
                        else -> {
                            // As in code 25, the retry re-clicks the same view.
                            requireSubscriptionThen { v.performClick() }
                        }
                    }
                }
            }

            28 -> { // Page1PlanXOldSubscribeActivity
                val v = p1 as View
                (target as Page1PlanXOldSubscribeActivity).selectPlan(1)
            }

            else -> { // Page2PlanXNewSubscribeActivity
                // Every click selects position 0, whatever view was passed.
                val v = p1 as View
                (target as Page2PlanXNewSubscribeActivity).onPlanSelected(position = 0)
            }
        }
        // Every branch except code 5 ends here with Unit.
        return Unit
    }
}
