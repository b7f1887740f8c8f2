/*
 * Builds a one-page pager holding the document picker, hides the tab strip, and keeps Share
 * enabled only while the picker's adapter reports at least one selected document. The picker
 * reports changes two ways, as selection listener and as checked callback, and both end in
 * onSelectionChanged. initData runs it once, so the button starts in the right state. Share reads
 * the selection again when tapped and hands every selected document on.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.compat.ViewUtils
import app.share.BaseSubscriptionFragment
import app.tools.click.CheckedListener
import app.tools.click.ViewActionHandler2
import app.ui.dispatch.UiActionFunction
import zalrorio.scan.pdf.scanner.free.R

/**
 * The "share as JPG" tool: the scanned documents to pick ([DocumentPickerFragment]); Share hands
 * the chosen ones to the share flow of [getFileActions], whose sheet offers their pages as images.
 */
class ToolsShareJPGActivity : BaseSubscriptionFragment(), DocumentListAdapter.SelectionListener, CheckedListener {

    var documentsFragment: DocumentPickerFragment? = null

    private val viewPager by lazy { UiActionFunction(this as Any, 18).invoke() as ViewPager2 }
    private val tvShare by lazy { findViewById<AppCompatTextView>(R.id.tv_compress) }

    override fun getLayoutResId(): Int = R.layout.activity_tools_share_pdf

    override fun initViews() {
        // FragmentStateAdapter tags page 0 "f0", so after recreation the restored picker is reused
        // and its listeners are set on the live instance.
        val documents = ((supportFragmentManager.findFragmentByTag("f0") as? DocumentPickerFragment) ?: DocumentPickerFragment())
            .also { it.selectionListener = this; it.callback = this }
        documentsFragment = documents
        viewPager.adapter = object : FragmentStateAdapter(this) {
            // With one page there is nothing to swipe to, which is why the tab layout is hidden.
            override fun getItemCount(): Int = 1
            override fun createFragment(position: Int): Fragment = documents
        }
        findViewById<View>(R.id.merge_tab_layout).visibility = View.GONE
        ViewUtils.setOnClick(findViewById(R.id.dialog_iv_close)) { ViewActionHandler2(this, 11).invoke(it) }
        ViewUtils.setOnClick(tvShare) {
            val docs = documentsFragment?.adapter?.getSelectedDocuments().orEmpty()
            // An empty selection does nothing.
            if (docs.isNotEmpty()) getFileActions().startShare(docs, null, true, true, "tools_jpg")
        }
    }

    override fun initData() = onSelectionChanged()

    override fun onSelectionChanged() {
        // A missing fragment or adapter counts as no selection.
        tvShare.isEnabled = documentsFragment?.adapter?.getSelectedDocuments()?.isNotEmpty() == true
    }

    override fun onCheckedChange(checked: Boolean) = onSelectionChanged()
}
