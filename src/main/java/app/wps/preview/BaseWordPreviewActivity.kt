/*
 * Base activity for Word preview on the activity_read_pdf layout. It binds the toolbar, title,
 * close button, hidden top panel and page-number views, and routes their clicks to handler objects
 * that receive this activity. initData must run before the page-number fields are used, because
 * they stay null until it looks them up. It also picks the left and right views by layout
 * direction. Page events arrive through onPageScrolled, which keeps pageCount and the number texts
 * in step, while useBottomBar and loadWordFile decide whether the bottom bar stays visible.
 */
package app.wps.preview

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import app.ui.actions.ClickHandler as ClickAction
import app.anim.TaskRunnable
import app.ui.click.ClickActionHandler2
import app.compat.ViewUtils
import app.dispatch2.ListenerAdapter
import files.media.MediaFileModel
import app.fragment.ClickHandler
import app.fileutil.LanguageUtil
import app.media.DispatchHandler
import app.util.MathFunction
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

abstract class BaseWordPreviewActivity : BaseWpsActivity() {
    /**
     * Assigned in initData from R.id.scroll_handle_inter; the text-style and capture handlers pass
     * null instead of its listView while it is null.
     */
    @JvmField
    var scrollHandle2: WPSViewerScrollHandleInter? = null
    @JvmField
    var bottomBar: View? = null
    /**
     * leftPageText shows the current page and rightPageText the total, as onPageScrolled fills
     * them; in this class both are set only when useBottomBar returns true.
     */
    @JvmField
    var leftPageText: AppCompatTextView? = null
    @JvmField
    var rightPageText: AppCompatTextView? = null
    @JvmField
    var bottomBarDivider: View? = null
    @JvmField
    var leftPageTextSmall: AppCompatTextView? = null
    @JvmField
    var rightPageTextSmall: AppCompatTextView? = null

    /**
     * The views below are found by id inside MathFunction.lazyDefault blocks and read through
     * value.
     */
    @JvmField
    val renameView = MathFunction.lazyDefault{
        findViewById<RenameLayoutView>(R.id.tv_title)
    }

    @JvmField
    val toolbarView = MathFunction.lazyDefault{
        findViewById<View>(R.id.toolbar)
    }

    @JvmField
    val overlayView = MathFunction.lazyDefault{
        findViewById<View>(R.id.ll_container)
    }

    @JvmField
    val progressView = MathFunction.lazyDefault{
        findViewById<View>(R.id.toolbar_fragment_container)
    }

    @JvmField
    val hiddenPanel = MathFunction.lazyDefault{
        findViewById<View>(R.id.v_top_hot)
    }

    @JvmField
    val closeButton = MathFunction.lazyDefault{
        findViewById<View>(R.id.iv_close)
    }

    @JvmField
    val rootContainer = MathFunction.lazyDefault{
        findViewById<ViewGroup>(R.id.rl_root_dratetro)
    }

    /** renameView under the name the click handlers use. */
    val renameLayoutView get() = renameView

    /** Runs [action] on the UI thread, where the title and pages can be changed. */
    fun runWhenReady(action: () -> Unit) {
        runOnUiThread(action)
    }

    /** An editor opened from here returned OK: the file is opened again to show its changes. */
    fun onEditResult() {
        fileModel?.let { loadWordFile(it) }
    }

    fun getRootContainer(): ViewGroup {
        return rootContainer.value
    }

    final override fun getLayoutId(): Int {
        return  R.layout.activity_read_pdf
    }

     override fun initData() {
         ViewUtils.setOnClick(toolbarView.value, ClickHandler(this, 10))
         ViewUtils.setOnClick(closeButton.value, ClickActionHandler2(this, 14))
         renameView.value?.setRenameClickListener(ListenerAdapter(this, 9))
         // The top panel starts hidden but still gets a click handler, so it responds once
         // something makes it visible.
         hiddenPanel.value.setVisibility(8)
         ViewUtils.setOnClick(hiddenPanel.value, ClickAction(this, 16))
         // bottomBar is looked up even when useBottomBar is false, so that loadWordFile can hide
         // it.
         bottomBar = findViewById<View>(R.id.ll_bottom_bar)
        // Without the bottom bar, the page-number views and divider are never bound, so the safe
        // calls in onPageScrolled change nothing.
        if (useBottomBar()) {
            // In a right-to-left locale, leftPageText is tv_page_number_left; otherwise it is
            // tv_page_number_right. The small views below follow the same rule.
            if (LanguageUtil.isRightToLeft(this)) {
                leftPageText = findViewById<AppCompatTextView>(R.id.tv_page_number_left)
                rightPageText = findViewById<AppCompatTextView>(R.id.tv_page_number_right)
            } else {
                leftPageText = findViewById<AppCompatTextView>(R.id.tv_page_number_right)
                rightPageText = findViewById<AppCompatTextView>(R.id.tv_page_number_left)
            }
            bottomBarDivider = findViewById<View>(R.id.fl_gray)
            if (LanguageUtil.isRightToLeft(this)) {
                leftPageTextSmall = findViewById<AppCompatTextView>(R.id.tv_page_number_small_left)
                rightPageTextSmall = findViewById<AppCompatTextView>(R.id.tv_page_number_small_right)
            } else {
                leftPageTextSmall = findViewById<AppCompatTextView>(R.id.tv_page_number_small_right)
                rightPageTextSmall = findViewById<AppCompatTextView>(R.id.tv_page_number_small_left)
            }
            leftPageTextSmall?.setTextAppearance(this, R.style.wps_view_page_text)
            // The size is set after setTextAppearance, so the wps_view_page_text_size value wins
            // over any size in the style.
            leftPageTextSmall?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.wps_view_page_text_size))
            // getScrollHandle looks the view up by id itself, because scrollHandle2 is only
            // assigned further down.
            val handle = getScrollHandle()
            if (handle != null) {
                handle.setBottomViews(bottomBar, bottomBarDivider)
            }
        }

        scrollHandle2 = findViewById<WPSViewerScrollHandleInter?>(R.id.scroll_handle_inter)
        scrollHandle2?.initView()
        scrollHandle2?.setPageNumViewClickListener(this)
        // post queues TaskRunnable on the UI thread to run later, not inside initData.
        scrollHandle2?.post(TaskRunnable(this, 8))
        // The callback is always enabled, so every back press goes to onReloadRequested, which
        // calls showRemoveAdIfNeeded(true) and then finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@BaseWordPreviewActivity.onReloadRequested()
            }
        })

    }

    final override fun isFromThirdParty(): Boolean {
        return intentOptions.fromThirdParty
    }

    final override fun onReloadRequested() {
        showRemoveAdIfNeeded(true)
        finish()
    }

    final override fun setToolbarVisibility(visibility: Int) {
        // Applies visibility to progressView, the toolbar_fragment_container view.
        progressView.value.visibility = visibility
    }

    final override fun onPrepareLoad() {
        toolbarView.value.visibility = View.VISIBLE
        overlayView.value.visibility = View.VISIBLE
        // The title gets null when no file model is set.
        renameView.value.setText(fileModel?.fileName)
    }

    final override fun loadWordFile(wordFileModel: MediaFileModel) {
        // The super load runs first; after that, on every load, the bar and divider are hidden if
        // useBottomBar is false.
        super.loadWordFile(wordFileModel)
        if (!useBottomBar()) {
            bottomBar?.visibility = View.GONE
            bottomBarDivider?.visibility = View.GONE
        }
    }

    /**
     * This is read both in initData and on each loadWordFile.
     */
    open fun useBottomBar(): Boolean {
        return true
    }

    @SuppressLint("SetTextI18n")
    final override fun onPageScrolled(showPage: Int, totalPage: Int) {
        // pageCount only grows. With pageCount 3, a totalPage of 5 sets it to 5, while a totalPage
        // of 2 leaves it at 3, and a totalPage of 1 never sets it.
        if (totalPage > pageCount && totalPage > 1) {
            pageCount = totalPage
        }
        // On -1 the texts keep their old values, although pageCount was already updated above.
        if (showPage == - 1 ) {
            return
        }
        // The texts show the arguments, not pageCount: showPage 2 with totalPage 5 sets left to
        // "2" and right to "5".
        rightPageText?.setText(totalPage.toString())
        rightPageTextSmall?.setText(totalPage.toString())
        leftPageText?.setText(showPage.toString())
        leftPageTextSmall?.setText(showPage.toString())
    }

    final override fun getScrollHandle(): WPSViewerScrollHandleInter? {
        // This looks the view up by id on every call, so it works before scrollHandle2 is
        // assigned.
        return findViewById<WPSViewerScrollHandleInter?>(R.id.scroll_handle_inter)
    }

    final override fun onHandleHidden() {
        val model = fileModel
        DispatchHandler.logConcat("read_slider_click_", if (model == null) null else MathFunction.getFileTypeName(model), "log", "files_readpage")
    }
}
