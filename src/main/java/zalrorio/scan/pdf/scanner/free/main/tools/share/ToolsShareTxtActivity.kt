/*
 * Shows the document picker as the only page of a pager, hides the tabs, and enables Next while
 * any document is selected. Next passes only the first selected document's id to the page list
 * screen, so any other selected documents are not used. Both picker callbacks end in
 * onSelectionChanged, and initData runs it once to set the starting state.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.compat.ViewUtils
import app.share.BaseSubscriptionFragment
import app.tools.click.CheckedListener
import zalrorio.scan.pdf.scanner.free.R

/**
 * The "share as TXT" tool: the scanned documents to pick ([DocumentPickerFragment]); Next opens
 * the pages of the chosen one ([ToolsShareTxtSelectPhotoActivity]), where a page's text is read
 * and exported as a .txt.
 */
class ToolsShareTxtActivity : BaseSubscriptionFragment(), DocumentListAdapter.SelectionListener, CheckedListener {

    var documentsFragment: DocumentPickerFragment? = null

    private val tvShare by lazy { findViewById<AppCompatTextView>(R.id.tv_compress) }

    override fun getLayoutResId(): Int = R.layout.activity_tools_share_pdf

    override fun initViews() {
        // "f0" is the tag FragmentStateAdapter gives page 0, so a restored picker is reused and
        // rewired.
        val documents = ((supportFragmentManager.findFragmentByTag("f0") as? DocumentPickerFragment) ?: DocumentPickerFragment())
            .also { it.selectionListener = this; it.callback = this }
        documentsFragment = documents
        findViewById<ViewPager2>(R.id.merge_view_pager).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 1
            override fun createFragment(position: Int): Fragment = documents
        }
        findViewById<View>(R.id.merge_tab_layout).visibility = View.GONE
        ViewUtils.setOnClick(findViewById(R.id.dialog_iv_close)) { finish() }
        ViewUtils.setOnClick(tvShare) {
            // With nothing selected, the click returns early and nothing opens.
            val doc = documentsFragment?.adapter?.getSelectedDocuments()?.firstOrNull() ?: return@setOnClick null
            // Only the id travels. The next screen looks the document up again and closes if it is
            // not found.
            startActivity(Intent(this, ToolsShareTxtSelectPhotoActivity::class.java)
                .putExtra(ToolsShareTxtSelectPhotoActivity.EXTRA_DOCUMENT_ID, doc.documentId))
        }
    }

    override fun initData() = onSelectionChanged()

    override fun onSelectionChanged() {
        tvShare.isEnabled = documentsFragment?.adapter?.getSelectedDocuments()?.isNotEmpty() == true
    }

    override fun onCheckedChange(checked: Boolean) = onSelectionChanged()
}
