/*
 * Sets up a tools screen that lists files. initData sets a white status bar and the title, hides
 * the add-folder row and wires the anchor view's click. It then reuses the FileListFragment stored
 * under the "jpg" tag, or adds a new one into flContainer, and registers this screen as that
 * fragment's item click listener. Finally it sets the empty state from whether the repo's
 * aiDocuments list is empty. The same fragment is handed out as the list host.
 */
package app.tools.click

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.ViewUtils
import app.filedata.FileDataRepo
import app.presenter.FileListAdapter
import app.presenter.FileListFragment
import app.ui.actions.ViewActionHandler
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfBaseActivity

/**
 * Tools screen that hosts a [FileListFragment] under the "jpg" tag and receives its item clicks.
 */
abstract class BaseToolsPdfFragment : ToolsPdfBaseActivity(), FileListAdapter.OnItemClickListener {
    override fun getLayoutId(): Int = R.layout.activity_tools_pdf_files

    private var filesFragment: FileListFragment? = null

    /**
     * Looked up lazily, so the search runs only on first use in initData, after the layout is set.
     */
    private val anchorView: View by lazy { findViewById<View>(R.id.anchorView) }

    override fun initViews() {}

    override fun initData() {
        super.initData()
        setStatusBarColor2(Color.WHITE, true)
        findViewById<AppCompatTextView>(R.id.txtTitleName).text = getString(R.string.tools_pdf_files_title)
        findViewById<View>(R.id.clAddFolder).setVisibility(View.GONE)
        ViewUtils.setOnClick(anchorView, ViewActionHandler(this, 28))
        // Reuse the list fragment if it was restored, else add a new one
        val existing = supportFragmentManager.findFragmentByTag("jpg")
        // The type check makes anything else stored under the tag count as missing, so a fresh
        // fragment is added.
        val f = if (existing is FileListFragment) existing else null
        filesFragment = f
        if (f == null) {
            val newFragment = FileListFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.flContainer, newFragment, "jpg")
                .commitAllowingStateLoss()
            filesFragment = newFragment
        }
        // Set on both the reused and the new fragment, so clicks reach this screen either way.
        filesFragment?.itemClickListener = this
        updateEmptyState(FileDataRepo.instanceProvider.getInstance(this).aiDocuments.isEmpty())
    }

    /**
     * Stays null until initData has run.
     */
    override fun getFileListHost(): RecyclerHost? = filesFragment
}
