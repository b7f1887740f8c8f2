package zalrorio.scan.pdf.scanner.free.main.tools.merge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.viewpager2.widget.ViewPager2
import app.clicks.ViewClickHandler
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.merge.sort.MergeFilesFragment
import app.merge.sort.ToolsProvider
import app.tools.click.CheckedListener
import app.ui.dispatch.ActionInvoker
import app.ui.dispatch.UiActionDispatcher
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import convert.PdfPathConverter
import files.media.MediaFileModel
import paths.PathInfo
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.util.goMergePDFFiles
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFFileAdapter

/**
 * The merge tool's picker: one tab per [FileType] that [mergeMode] allows (scanned documents in
 * [PdfMergeSelectionFragment], PDF files on the device in [MergeFilesFragment]). Next sends chosen
 * documents to [ToolsEditMergeSortDocActivity] and chosen PDFs to [ToolsMergePDFSortActivity];
 * opened from a sort screen ([EXTRA_ADD]) it hands the choice back instead: PDFs under "paths",
 * document ids under "a".
 */
class ToolsMergeFilesActivity : BaseAppActivity(), FileListAdapter.ItemChangeListener, CheckedListener,
    ToolsSharePDFFileAdapter.OnSelectionChangedListener, BaseToolsPDFFilesFragment.HostListener, ToolsProvider {

    /** The file kind a tab lists and a merge produces (the rename dialog's [b]). */
    interface b {
        val ordinal: Int
    }

    enum class FileType : b { SCAN, PDF }

    /** Which kinds the picker offers: only scans, only PDFs, or both. */
    enum class MergeSource { SCAN, PDF, ALL }

    /** [FileType] under the name the scan merge passes to the rename dialog. */
    object MergeType {
        val SCAN get() = FileType.SCAN
        val PDF get() = FileType.PDF
    }

    /** [MergeSource] under the names some callers use. */
    object Type {
        val SCAN get() = MergeSource.SCAN
        val PDF get() = MergeSource.PDF
        val ALL get() = MergeSource.ALL
    }

    /** The same as [Type]. */
    object Source {
        val SCAN get() = MergeSource.SCAN
        val PDF get() = MergeSource.PDF
        val ALL get() = MergeSource.ALL
    }

    @JvmField
    var mergeMode = MergeSource.ALL
    private var fromHome = false
    private var addMode = false

    val toolsHelper = ToolsPdfFilesHelper(this)

    private val ivClose by lazy { UiTaskDispatcher(this, 11).invoke() as View }
    private val tabLayout by lazy { UiActionFunction(this as Any, 16).invoke() as TabLayout }
    private val viewPager by lazy { UiActionDispatcher(this, 13).invoke() as ViewPager2 }
    private val tvNext by lazy { findViewById<AppCompatTextView>(R.id.tv_merge_next) }

    @Suppress("UNCHECKED_CAST")
    private val tabs by lazy { ActionInvoker(this, 12).invoke() as List<FileType> }

    override fun getLayoutId(): Int = R.layout.activity_tools_merge_files

    override fun initViews() {
        mergeMode = MergeSource.entries[intent.getIntExtra(EXTRA_SOURCE, MergeSource.ALL.ordinal)]
        fromHome = intent.getBooleanExtra(EXTRA_FROM_HOME, false)
        addMode = intent.getBooleanExtra(EXTRA_ADD, false)
        ViewUtils.setOnClick(ivClose) { ViewClickHandler(this, 2).invoke(it) }
        ViewUtils.setOnClick(tvNext) { onNext() }
    }

    override fun initData() {
        val docIds = intent.getLongArrayExtra(EXTRA_DOC_IDS)
        val files = intent.getParcelableArrayListExtra<PathInfo>(EXTRA_FILES)
        val docArgs = bundleOf("arg_preselect_doc_ids" to docIds)
        val fileArgs = bundleOf("arg_preselect_files" to files)
        viewPager.adapter = ToolsMergeTabsAdapter(this, tabs, docArgs, fileArgs)
        tabLayout.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(if (tabs[position] == FileType.SCAN) R.string.merge_tab_scans else R.string.merge_tab_pdf)
        }.attach()
        onItemsChanged()
    }

    private fun selectedDocs() = supportFragmentManager.fragments.filterIsInstance<PdfMergeSelectionFragment>()
        .flatMap { (it.getAdapter() as? FileListAdapter)?.selectedItems.orEmpty() }

    private fun selectedFiles() = supportFragmentManager.fragments.filterIsInstance<MergeFilesFragment>()
        .flatMap { it.selectedAdapter?.selectedFiles.orEmpty() }

    /** Next needs two items of one kind; documents go first when both kinds are chosen. */
    private fun onNext() {
        val docs = selectedDocs()
        val files = selectedFiles()
        when {
            addMode -> {
                val result = Intent().putParcelableArrayListExtra("paths", pathsOf(files))
                    .putExtra("a", ArrayList(docs.map { it.documentId }))
                setResult(Activity.RESULT_OK, result)
                finish()
            }
            docs.size > 1 -> {
                val intent = Intent(this, ToolsEditMergeSortDocActivity::class.java)
                intent.putExtra("a", ArrayList(docs.map { it.documentId }))
                startActivityForResult(intent, 3477)
            }
            files.size > 1 -> goMergePDFFiles(this, files)
        }
    }

    override fun onItemsChanged() {
        val count = if (addMode) selectedFiles().size + selectedDocs().size else maxOf(selectedDocs().size, selectedFiles().size)
        tvNext.isEnabled = count > (if (addMode) 0 else 1)
    }

    override fun onSelectionChanged() = onItemsChanged()

    override fun onCheckedChange(checked: Boolean) = onItemsChanged()

    override fun onEmptyStateChanged(isEmpty: Boolean) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun getTools(): ToolsPdfFilesHelper = toolsHelper

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 3477 is the document sort screen, 0x0d95 the PDF sort screen: a finished merge closes
        // the picker too.
        if ((requestCode == 3477 || requestCode == 0x0d95) && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        const val EXTRA_FROM_HOME = "from_home"
        const val EXTRA_SOURCE = "merge_source"
        const val EXTRA_DOC_IDS = "doc_ids"
        const val EXTRA_FILES = "files"
        const val EXTRA_ADD = "add_mode"

        /** Files travel in intents as [PathInfo] (path, password state, password). */
        fun pathsOf(files: List<MediaFileModel>): ArrayList<PathInfo> = ArrayList(files.map(PdfPathConverter::convert))

        fun start(
            context: Context,
            fromHome: Boolean = false,
            source: MergeSource = MergeSource.ALL,
            docIds: LongArray? = null,
            files: ArrayList<MediaFileModel>? = null
        ) {
            val intent = Intent(context, ToolsMergeFilesActivity::class.java)
                .putExtra(EXTRA_FROM_HOME, fromHome)
                .putExtra(EXTRA_SOURCE, source.ordinal)
                .putExtra(EXTRA_DOC_IDS, docIds)
                .putParcelableArrayListExtra(EXTRA_FILES, files?.let { pathsOf(it) })
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Opened from the PDF sort screen to add files: the choice comes back to it under "paths"
         * (request 3478).
         */
        fun start(activity: Activity, source: MergeSource, docIds: LongArray?, files: List<MediaFileModel>?) {
            val intent = Intent(activity, ToolsMergeFilesActivity::class.java)
                .putExtra(EXTRA_SOURCE, source.ordinal)
                .putExtra(EXTRA_DOC_IDS, docIds)
                .putParcelableArrayListExtra(EXTRA_FILES, files?.let { pathsOf(it) })
                .putExtra(EXTRA_ADD, true)
            activity.startActivityForResult(intent, 3478)
        }
    }

    /** The same as [start]. */
    object Launcher {
        fun launch(context: Context, fromHome: Boolean, source: MergeSource, docIds: LongArray?) =
            start(context, fromHome, source, docIds)
    }
}
