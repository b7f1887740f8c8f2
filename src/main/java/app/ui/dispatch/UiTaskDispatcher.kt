/*
 * Runs one small UI task on the stored target, selected by the integer kind supplied at
 * construction, in the same shape as the action dispatcher. Each invoke casts the target to the
 * single type its branch needs, so a null or mismatched target throws. Most branches return a view
 * looked up by id or an object built from the target. The rest perform a side effect such as
 * clearing focus, dismissing a popup or posting work, and return Unit. Kinds 0 through 18 are
 * handled explicitly, and every other value finishes the subscription guide.
 */
package app.ui.dispatch

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.base2.BaseBottomSheetDialog
import delayed.DelayedAction
import overlay.WatermarkOverlay
import paywall.WelcomeBaseActivity
import app.dratetro.DynamicLoadRegistry
import app.textedit.PopupController
import app.textedit.PopupHelper
import app.watermark.Session
import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityCard
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFActivity
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity
import zalrorio.scan.pdf.scanner.free.subscribe.GuidePlanLSubscribeActivity
import zalrorio.scan.pdf.scanner.free.R

/** Runs one of several small UI tasks on [target], chosen by [kind]. */
class UiTaskDispatcher(val target: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val obj = target
        return when (kind) {
            0 -> {
                (obj as FeedTransActivity).findViewById<View>(R.id.iv_trans_back)
            }

            // The registry is initialised with the application context before its handler is read.
            // DelayedAction(4) is then posted to that handler instead of being run inline, so it
            // executes after this call returns.
            1 -> {
                val applicationContext = (obj as MainActivity).applicationContext
                DynamicLoadRegistry.init(applicationContext)
                DynamicLoadRegistry.handler.post(DelayedAction(4))
                Unit
            }

            2 -> {
                // The popup is dismissed before the target is cast and before onCancel runs.
                // Unlike the confirm path, no condition is checked.
                PopupHelper.dismissPopup()
                (obj as PopupController).onCancel.invoke()
                Unit
            }

            3 -> {
                (obj as CutActivityCard).showLoadingDialog(1)
                Unit
            }

            4 -> {
                (obj as ViewDocActivity).findViewById<ViewGroup>(R.id.ll_doc_top_bar)
            }

            5 -> {
                (obj as ToolsCompressPDFActivity).findViewById<AppCompatTextView>(R.id.tv_compress)
            }

            6 -> {
                (obj as ImportFilesActivity).findViewById<View>(2131363742)
            }

            7 -> {
                // Returns the overlay created from the session without attaching it anywhere here.
                WatermarkOverlay.create(obj as Session)
            }

            8 -> {
                (obj as ToolsEditMergeActivity).findViewById<View>(R.id.dialog_iv_close)
            }

            9 -> {
                // Returns the adapter produced by the activity's static factory; this branch does
                // not install it.
                ToolsEditMergeSortDocActivity.createSortAdapter(obj as ToolsEditMergeSortDocActivity)
            }

            10 -> {
                (obj as ToolsSmartEraseActivity).findViewById<RecyclerView>(2131363213)
            }

            11 -> {
                (obj as ToolsMergeFilesActivity).findViewById<View>(R.id.dialog_iv_close)
            }

            12 -> {
                (obj as ToolsPDFSelectActivity).findViewById<View>(R.id.dialog_iv_close)
            }

            13 -> {
                val searchText: View = (obj as SearchActivity).searchTextET
                // Focus is cleared only on the search field, and Unit is returned.
                searchText.clearFocus()
                Unit
            }

            14 -> {
                (obj as ToolsSharePDFActivity).findViewById<View>(R.id.compress_bottom_bar)
            }

            15 -> {
                (obj as (Boolean) -> Any?).invoke(true)
                Unit
            }

            16 -> {
                (obj as ToolDrateTroPreviewActivity).findViewById<AppCompatTextView>(R.id.tool_preview_title)
            }

            17 -> {
                // currentFocus is null when no view in the dialog holds focus, and then nothing is
                // cleared.
                val view = (obj as BaseBottomSheetDialog).currentFocus
                view?.clearFocus()
                Unit
            }

            18 -> {
                (obj as GuideActivity).findViewById<ViewPager2>(R.id.guide_view_pager)
            }

            else -> {
                // Any kind other than 0 to 18, such as 19 or -1, ends up here.
                WelcomeBaseActivity.finishGuide(obj as GuidePlanLSubscribeActivity)
                Unit
            }
        }
    }
}
