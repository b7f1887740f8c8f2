/*
 * Handles clicks for many unrelated screens and dialogs with one OnClickListener. The integer type
 * chosen at construction selects the action, and target is cast to the class that action expects.
 * The when branches are matched by value, not by the order they appear in. Any type without its
 * own branch falls through to toggling a RenameFileDialog icon. Several actions log an analytics
 * event before or after the real work, and the order of dismissing and calling listeners differs
 * from dialog to dialog.
 */
package app.anim

import android.content.Intent
import android.os.Process
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerControlView
import app.ai.dialog.NewDocumentDialog
import app.ai.dialog.RenameAiDocumentDialog
import app.ai.dialog.SortDialog
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.crop.BaseCropActivity
import app.debug.ShowOnceDialog
import app.dialog.ChoiceDialog
import app.dialog.SimpleConfirmDialog
import app.dialog6.RenameFileDialog
import app.dialogs.ConfirmSheet
import app.dialogs.FileSearchHost
import app.fileutil.LanguageUtil
import app.home.AiFolderAdapter
import app.home.RowBinder
import app.language.ConfirmDialog
import app.limit.ExceedCardController
import app.dialog3.NoticeDialog
import paywall.BannerAdHelper
import app.result.ActivityResultHandler
import app.sheet.ConfirmDismissDialog
import app.sheet.ListSummaryDialog
import app.textfield.FadeIconDelegate
import app.textfield.PasswordIconDelegate
import app.ui.dispatch.UiActionFunction
import com.google.android.material.search.SearchView
import com.inmobi.media.e9_2
import com.my.target.o0_2
import kotlin.system.exitProcess
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.splash.BlankSplashActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import zalrorio.scan.pdf.scanner.free.utils.openPage

// Shared click listener whose behaviour is chosen by [type].
class TaggedClickListener(
    val target: Any?,
    val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val o = this.target
        when (this.type) {
            0 -> {
                // o is the control view's settings row (a private class of the library). Rows 0
                // and 1 open a sub-menu at the settings button, any other row closes the popup:
                // the view's own handler does that, reached by its name in the library.
                val holder = o as androidx.recyclerview.widget.RecyclerView.ViewHolder
                // The position is passed on as it is, so a holder that is no longer bound hands
                // the handler RecyclerView's NO_POSITION value of -1.
                val adapterPosition = holder.adapterPosition
                // An inner-class instance keeps its outer object in the synthetic field this$0, so
                // reading that field gives the control view that owns this row.
                val controlView = holder.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(holder) as PlayerControlView
                PlayerControlView::class.java.getDeclaredMethod("onSettingViewClicked", Int::class.javaPrimitiveType)
                    .apply { isAccessible = true }.invoke(controlView, adapterPosition)
            }
            1 -> {
                val controls = o as ControlsAnimator
                // Preparation runs on every click, including clicks whose view id matches neither
                // branch, in which case no animator starts.
                controls.prepareAnimation()
                if (view.id == 2131362272) {
                    controls.primaryAnimator.start()
                } else if (view.id == 2131362271) {
                    controls.secondaryAnimator.start()
                }
            }
            10 -> (o as SortDialog).dismiss()
            11 -> (o as ConfirmSheet).dismiss()
            12 -> (o as FileSearchHost).dismiss()
            13 -> {
                // The event is logged before the action runs, so it is recorded even if the action
                // throws.
                AnalyticsTracker.logAction("wordedit", "wordedit_textbub_click_copy")
                (o as UiActionFunction).invoke()
            }
            14 -> {
                val o_ = o as BaseCropActivity
                // Only the analytics event depends on the auto-crop flag. The save starts with
                // true in both cases.
                if (o_.autoCropEnabled) {
                    AnalyticsTracker.logAction("crop", "crop_click_auto")
                }
                o_.startSaveAsync(true)
            }
            15 -> (o as CutSignatureActivity).rotateCrop(true).also { AnalyticsTracker.logAction("scansignature", "signature_crop_right") }
            16 -> (o as FadeIconDelegate).onIconClick()
            17 -> {
                val delegate = o as PasswordIconDelegate
                val editText = delegate.editText
                if (editText != null) {
                    // The caret position is read before the transformation method is swapped and
                    // restored afterwards, so the cursor stays where it was. A value below 0 means
                    // there is no selection, and it is not restored.
                    val selectionEnd = editText.selectionEnd
                    val current = delegate.editText
                    // If the text is masked, it becomes plain, and any other state becomes masked.
                    // The icon is then refreshed to match.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        delegate.editText!!.transformationMethod = null
                    } else {
                        delegate.editText!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        delegate.editText!!.setSelection(selectionEnd)
                    }
                    delegate.refreshIconState()
                }
            }
            18 -> {
                val o_ = o as SimpleConfirmDialog
                // The listener is optional and runs before the dialog closes. ChoiceDialog in the
                // next branch does the reverse and always has a listener.
                o_.listener?.onAction()
                o_.dismiss()
            }
            19 -> {
                val o_ = o as ChoiceDialog
                o_.dismiss()
                o_.listener.onPositive()
            }
            2 -> {
                val activity = o as DebugShowOnceViewActivity
                // A new dialog is built on each click, and its content is set up before it is
                // shown.
                val dialog = ShowOnceDialog(activity, 0, null)
                dialog.setupContent()
                dialog.show()
            }
            20 -> (o as NoticeDialog).dismiss()
            21 -> {
                val o_ = o as ViewFolderActivity
                val adapter = o_.adapter
                // The move screen opens only when the adapter reports a selection and the list of
                // selected items is also non-empty.
                if (adapter.getSelectedCount() > 0) {
                    val list = (o_.getListAdapter() as AiFolderAdapter).getSelectedItems()
                    if (!list.isEmpty()) {
                        MoveDocActivity.start(o_, list)
                    }
                }
            }
            22 -> {
                AnalyticsTracker.logAction("exceed", "exceed_card_click")
                val o_ = o as ExceedCardController
                val placement = o_.placement
                val activity: BaseAppActivity = o_.activity
                val intent = BannerAdHelper.createIntent(placement, activity)
                // The callback is set before launching, so the result comes back to the
                // ActivityResultHandler built from this controller.
                activity.resultCallback = ActivityResultHandler(o_, 15)
                activity.resultLauncher.launch(intent)
            }
            23 -> {
                val confirmDialog = o as ConfirmDialog
                confirmDialog.dismiss()
                // The dialog is always closed first. The comparison uses identity (!==), so the
                // language is saved only when the selected object is not the one LanguageUtil
                // returns.
                if (confirmDialog.selectedItem?.language !== LanguageUtil.getLanguage(confirmDialog.currentContext)) {
                    val context = confirmDialog.context
                    LanguageUtil.setLanguage(context, confirmDialog.selectedItem?.language!!)
                    val launchContext = confirmDialog.context
                    // The splash screen is started, and then the process is ended, so the app
                    // starts again with the saved language.
                    launchContext.startActivity(Intent(launchContext, BlankSplashActivity::class.java))
                    Process.killProcess(Process.myPid())
                    exitProcess(0)
                }
            }
            24 -> {
                (o as FilterActivity).doneView?.performClick()
            }
            25 -> {
                val o_ = o as e9_2
                e9_2.a(o_, view)
            }
            26 -> (o as ListSummaryDialog).cancel()
            27 -> {
                val confirmDismissDialog = o as ConfirmDismissDialog
                // The flag is set first, so it is already true when the listener and the dismiss
                // run.
                confirmDismissDialog.isConfirmed = true
                confirmDismissDialog.listener?.onConfirm()
                confirmDismissDialog.dismiss()
            }
            28 -> (o as o0_2).g.b(1, view)
            3 -> openPage(2, o as FragmentActivity)
            4 -> (o as AddSignatureActivity).getSignatureView().redo().also { AnalyticsTracker.logAction("addsignature", "addsignature_restore") }
            5 -> (o as SearchView).hide()
            6 -> {
                val mainActivity = o as MainActivity
                val tab = MainActivity.Tab.TWO
                // The tab is switched only when it differs from the current one. selectTab and
                // then refreshTabs are both called with false.
                if (mainActivity.currentTab != tab) {
                    mainActivity.selectTab(tab, false)
                    mainActivity.refreshTabs(false)
                }
            }
            7 -> (o as RowBinder).onClick.invoke()
            8 -> (o as NewDocumentDialog).dismiss()
            9 -> (o as RenameAiDocumentDialog).dismiss()
            else -> {
                val renameFileDialog = o as RenameFileDialog
                // Each click flips the icon's selected state.
                renameFileDialog.toggleIcon!!.isSelected = !renameFileDialog.toggleIcon!!.isSelected
            }
        }
    }
}
