/*
 * Hosts two picker pages in a ViewPager2 linked to a tab strip, and records the shown page in
 * shareType. Next and the bottom bar are enabled and selected only while the shown page has at
 * least one checked item. Switching tabs runs the check again, and each page keeps its own
 * selection. The document picker reports through the listeners set here, and the PDF page reports
 * through the adapter listener its fragment picks up on attach. That fragment also takes
 * toolsHelper from getTools, so the activity and the page share one helper.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.merge.sort.ToolsProvider
import app.share.BaseSubscriptionFragment
import app.share.SharePDFHelper
import app.tools.click.CheckedListener
import app.ui.dispatch.ActionInvoker
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import app.zenmerex.CallbackHandler
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper

/**
 * The "share as PDF" tool: a tab of scanned documents ([DocumentPickerFragment]) and a tab of PDF
 * files ([ToolsSharePDFFilesFragment]); Next shares what is checked on the tab shown
 * ([shareType]) through [getShareHelper].
 */
class ToolsSharePDFActivity : BaseSubscriptionFragment(), DocumentListAdapter.SelectionListener,
    ToolsSharePDFFileAdapter.OnSelectionChangedListener, CheckedListener, BaseToolsPDFFilesFragment.HostListener,
    ToolsProvider {

    /** What the shown tab shares: scanned documents or PDF files. */
    enum class ShareType { DOCUMENTS, PDF }

    var shareType = ShareType.DOCUMENTS
    var documentsFragment: DocumentPickerFragment? = null
    var pdfFilesFragment: ToolsSharePDFFilesFragment? = null
    val toolsHelper = ToolsPdfFilesHelper(this)

    private val bottomBar by lazy { UiTaskDispatcher(this, 14).invoke() as View }
    private val tvNext by lazy { UiActionFunction(this as Any, 19).invoke() as AppCompatTextView }
    private val viewPager by lazy { ActionInvoker(this, 14).invoke() as ViewPager2 }

    override fun getLayoutResId(): Int = R.layout.activity_tools_share_pdf

    fun getShareHelper(): SharePDFHelper = getFileActions()

    override fun initViews() {
        // "f0" and "f1" are the tags FragmentStateAdapter gives pages 0 and 1. Restored fragments
        // are therefore reused rather than duplicated.
        val documents = ((supportFragmentManager.findFragmentByTag("f0") as? DocumentPickerFragment) ?: DocumentPickerFragment())
            .also { it.selectionListener = this; it.callback = this }
        // This page wires its own listeners in onAttach, from this activity.
        val pdfFiles = (supportFragmentManager.findFragmentByTag("f1") as? ToolsSharePDFFilesFragment) ?: ToolsSharePDFFilesFragment()
        documentsFragment = documents
        pdfFilesFragment = pdfFiles
        val pages = listOf<Fragment>(documents, pdfFiles)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = pages.size
            override fun createFragment(position: Int): Fragment = pages[position]
        }
        val titles = arrayListOf(getString(R.string.merge_tab_scans), getString(R.string.merge_tab_pdf))
        TabLayoutMediator(findViewById<TabLayout>(R.id.merge_tab_layout), viewPager, CallbackHandler(0, this, titles)).attach()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The position indexes the enum entries directly, so ShareType's order must match
                // the pages list: 0 is documents and 1 is PDF.
                shareType = ShareType.entries[position]
                onSelectionChanged()
            }
        })
        findViewById<View>(R.id.dialog_iv_close).setOnClickListener { finish() }
        ViewUtils.setOnClick(tvNext) { ViewClickHandler(this, 9).invoke(it) }
    }

    override fun initData() = onSelectionChanged()

    /** Next works while something is checked on the tab shown. */
    override fun onSelectionChanged() {
        // Example: with 2 documents checked and no PDF, the PDF tab gives 0 and disables Next.
        // Going back gives 2 and enables it again.
        val count = when (shareType) {
            ShareType.DOCUMENTS -> documentsFragment?.adapter?.getSelectedDocuments()?.size ?: 0
            // Only checked PDFs that the current search still lists are counted, so a filter that
            // hides them all disables Next.
            ShareType.PDF -> pdfFilesFragment?.adapter?.getSelectedFilteredItems()?.size ?: 0
        }
        tvNext.isEnabled = count > 0
        bottomBar.isSelected = count > 0
    }

    override fun onCheckedChange(checked: Boolean) = onSelectionChanged()

    /**
     * Neither the empty state nor the loading state of the PDF page changes anything here.
     */
    override fun onEmptyStateChanged(isEmpty: Boolean) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    /**
     * The PDF fragment reads this in onAttach. The helper is built with the activity, so it exists
     * by then.
     */
    override fun getTools(): ToolsPdfFilesHelper = toolsHelper

    companion object {
        /** The state a tab starts in before its list is loaded. */
        const val INIT_STATE = 0
    }
}
