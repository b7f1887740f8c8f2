/*
 * Runs the Files tab's list. initData registers the fragment with FileSelectionManager, shows the
 * loading view and calls refreshFiles, which scans on IO and then calls showFiles. showFiles runs
 * IAmShowingRefreshJob and then sets the empty view from displayItems. The type filter has its own
 * path: openFilter counts the loaded files in FilterCoroutine, BackgroundTask shows the popup, and
 * PopupListener stores the choice and calls showFiles again. Selection state is the one
 * selectionMode flag, which updateActionBar reads to pick the bar. A tapped row goes through
 * openByKind, which runs a check and then opens the reader or a preview screen by file kind.
 */
package zalrorio.scan.pdf.scanner.free.main.files

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.dialog2.BaseFragment
import app.dialogs.ConfirmSheet
import app.dialogs.FilesTypeData
import app.filedata.AppSettings
import app.files.adapter.ActionClickRouter
import app.files.adapter.CompressPdfFileJob
import app.files.adapter.FileSheetHost
import app.files.adapter.FilesAdapter
import app.files.adapter.HeaderClickRouter
import app.files.adapter.IAmShowingRefreshJob
import app.files.adapter.MenuClickRouter
import app.files.adapter.PdfClickCheckJob
import app.files.adapter.ScrollToPendingPosition
import app.files.adapter.SearchClickRouter
import app.files.adapter.WordToPdfTask
import app.files.adapter.drateTro
import app.files.adapter.pdf2ImgConverting
import app.files.adapter.scanLoadPDFFiles
import app.fragment.BackgroundTask
import files.media.MediaFileModel
import files.process.ProcessFileUtil
import files.scan.FileOperations
import files.scan.FileSelectionManager
import files.scan.ScanListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import preview.PreviewOptions
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.wps.ExcelPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.PPTPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

/**
 * The main screen's Files tab: every PDF, Word, Excel and PowerPoint file the scan finds, with
 * pull-to-refresh, a type filter, a multi-select bar (delete, share) and each row's actions.
 */
class PDFFilesFragment : BaseFragment(), ScanListener, FileSheetHost {

    /**
     * These views are bound only in initViews. Call showFiles, onPermissionDenied and the bar and
     * count updates only after initViews has run, or reading a lateinit property throws.
     */
    lateinit var swrRcvFile: SwipeRefreshLayout
    lateinit var listRCV: RecyclerView
    lateinit var viewEmpty: View
    lateinit var viewLoading: View
    lateinit var fileNotFound: View
    private lateinit var topBar: View
    private lateinit var selectBar: View
    private lateinit var tvSelectCount: TextView
    private lateinit var ivSelectAll: ImageView

    /**
     * Stays null if the host is not a BaseAppActivity when initViews runs. That is why every
     * caller here goes through adapter?.
     */
    var adapter: FilesAdapter? = null
    val filesAdapter: FilesAdapter? get() = adapter

    /** Every loaded file, and the part of it the type filter keeps (the rows shown). */
    val pdfFileList = ArrayList<MediaFileModel>()
    /**
     * showFiles shows the empty view when this list is empty after IAmShowingRefreshJob has run.
     */
    val displayItems = ArrayList<MediaFileModel>()
    /**
     * These three getters return the same list instances as pdfFileList and displayItems, not
     * copies. Changing one through any alias changes what the other names see.
     */
    val fileList: ArrayList<MediaFileModel> get() = pdfFileList
    val filteredFiles: ArrayList<MediaFileModel> get() = displayItems
    val pendingData: ArrayList<MediaFileModel> get() = displayItems

    /**
     * The only stored selection flag. mode, selectMode and updateActionBar all read it.
     */
    var selectionMode = false

    /** 1 while rows are being selected, 0 otherwise. */
    var mode: Int
        get() = if (selectionMode) 1 else 0
        set(value) { selectionMode = value == 1 }

    /** The same selection state under the names the click handlers use. */
    val selectionHandler: FilesAdapter? get() = adapter
    /**
     * Writes go through mode, so only 1 turns selection on. For example, selectMode = 2 reads back
     * as 0.
     */
    var selectMode: Int
        get() = mode
        set(value) { mode = value }

    var loading = false
    var loadState = 0
    var batchBusy = false
    var lastSource = ""
    var lastRefreshTime = 0L
    var pendingRunnable: Runnable? = null
    /**
     * Starts at -1. scrollToPosition sets it and resets the offset to 0 before
     * ScrollToPendingPosition runs.
     */
    var pendingScrollPosition = -1
    var pendingScrollOffset = 0
    var confirmSheet: ConfirmSheet? = null

    /** The view the type filter's popup drops from. */
    val contentView: View? get() = view?.findViewById(R.id.tv_files_filter)

    override fun getLayoutId(): Int = R.layout.fragment_pdf_files

    /**
     * Binds every view before the adapter and listeners are set up, because the click lambdas read
     * the bound fields.
     */
    override fun initViews(context: FragmentActivity) {
        swrRcvFile = findView(R.id.swr_rcv_file)
        listRCV = findView(R.id.list_rcv)
        viewEmpty = findView(R.id.view_empty)
        viewLoading = findView(R.id.view_loading)
        fileNotFound = findView(R.id.file_not_found)
        topBar = findView(R.id.ll_files_top)
        selectBar = findView(R.id.ll_files_select)
        tvSelectCount = findView(R.id.tv_select_count)
        ivSelectAll = findView(R.id.iv_select_all)

        listRCV.layoutManager = LinearLayoutManager(context)
        // The adapter is only created and attached when the host is a BaseAppActivity.
        getBaseActivity()?.let {
            adapter = FilesAdapter(it, this)
            listRCV.adapter = adapter
        }
        // Pulling to refresh runs a full rescan through refreshFiles, not just a reshow of the
        // loaded lists.
        swrRcvFile.setOnRefreshListener { refreshFiles() }

        findView<View>(R.id.tv_files_search).setOnClickListener { SearchClickRouter(this, 0).invoke(it) }
        findView<View>(R.id.tv_files_import).setOnClickListener { MenuClickRouter(this, 0).invoke(it) }
        findView<View>(R.id.tv_files_filter).setOnClickListener { openFilter() }
        findView<View>(R.id.tv_files_select).setOnClickListener { SearchClickRouter(this, 1).invoke(it) }
        ivSelectAll.setOnClickListener { HeaderClickRouter(this, 1).invoke(it) }
        // Cancel leaves selection through the adapter rather than by writing selectionMode here.
        findView<View>(R.id.tv_select_cancel).setOnClickListener { adapter?.updateSelectionMode(false) }
        // Delete and share both receive the select bar as their view. The integer picks the action
        // inside ActionClickRouter.
        findView<View>(R.id.tv_select_delete).setOnClickListener { ActionClickRouter(this, 0).invoke(selectBar as ViewGroup) }
        findView<View>(R.id.tv_select_share).setOnClickListener { ActionClickRouter(this, 1).invoke(selectBar as ViewGroup) }
    }

    override fun initData(context: Context) {
        // Adds this fragment to the manager's listener list. onDestroyView removes it again, so
        // scan reports stop once the views are gone.
        FileSelectionManager.getInstance().listeners.add(this)
        // Marks the first load and shows the loading view. showFiles hides it again once the
        // scan's callback arrives.
        loadState = 1
        viewLoading.visibility = View.VISIBLE
        refreshFiles()
    }

    override fun onDestroyView() {
        FileSelectionManager.getInstance().listeners.remove(this)
        super.onDestroyView()
    }

    /** The device's files were reported again (a scan, or a rename or delete): the list shows them. */
    override fun onFilesScanned(files: List<MediaFileModel>, silent: Boolean) {
        // Reshows only while the fragment has a view, because showFiles writes to bound views.
        val host = getBaseActivity() ?: return
        if (view != null) showFiles(host)
    }

    fun getBaseActivity(): BaseAppActivity? = activity as? BaseAppActivity

    fun getBaseAppActivity(): BaseAppActivity? = getBaseActivity()

    fun getHostActivity(): BaseAppActivity? = getBaseActivity()

    fun baseActivity(): BaseAppActivity? = getBaseActivity()

    fun getFiles(): List<MediaFileModel> = displayItems

    /** Runs a new scan of the device's documents and shows them. */
    fun refreshFiles() {
        // Does nothing when the fragment is not attached to a BaseAppActivity.
        val host = getBaseActivity() ?: return
        // The scan runs on IO in the host's scope, and showFiles is passed as the callback to run
        // when it finishes.
        host.launch(Dispatchers.IO) { scanLoadPDFFiles(this@PDFFilesFragment, true, host, false) { showFiles(host) } }
    }

    /** Shows the files known so far, filtered by the chosen type. */
    fun showFiles(activity: BaseAppActivity) {
        // Hides the loading view at once, before the refresh job starts.
        viewLoading.visibility = View.GONE
        // The refresh job runs on IO. The empty view is then set back on Main, because views can
        // only be changed on the main thread.
        activity.launch(Dispatchers.IO) {
            IAmShowingRefreshJob(activity, this@PDFFilesFragment).run()
            withContext(Dispatchers.Main) {
                viewEmpty.visibility = if (displayItems.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /** Without storage permission nothing can be listed. */
    fun onPermissionDenied() {
        viewLoading.visibility = View.GONE
        fileNotFound.visibility = View.VISIBLE
    }

    fun scrollToTop() {
        // Does nothing on an empty list, so no scroll is asked for when there is no row 0.
        if (displayItems.isNotEmpty()) listRCV.scrollToPosition(0)
    }

    fun scrollToPosition(position: Int) {
        pendingScrollPosition = position
        pendingScrollOffset = 0
        ScrollToPendingPosition(this, false).invoke()
    }

    /** Swaps the top bar for the select bar while rows are being selected. */
    fun updateActionBar(activity: FragmentActivity) {
        // The two bars are always set to opposite visibilities, so exactly one of them shows.
        topBar.visibility = if (selectionMode) View.GONE else View.VISIBLE
        selectBar.visibility = if (selectionMode) View.VISIBLE else View.GONE
    }

    /**
     * updateToolbar and refreshViews below both just call updateActionBar.
     */
    fun updateToolbar(activity: FragmentActivity) = updateActionBar(activity)

    fun refreshViews(activity: FragmentActivity) = updateActionBar(activity)

    fun updateSelectionCount(count: Int, all: Boolean) {
        // all picks the filled icon for the select-all button. For example, 3 of 3 rows selected
        // shows "3" with file_selected2.
        tvSelectCount.text = count.toString()
        ivSelectAll.setImageResource(if (all) R.drawable.file_selected2 else R.drawable.file_unselected)
    }

    fun onSelectionCountChanged(count: Int, all: Boolean) = updateSelectionCount(count, all)

    fun onSelectionChanged(count: Int, all: Boolean) = updateSelectionCount(count, all)

    override fun openFile(file: MediaFileModel) {
        val host = getBaseActivity() ?: return
        // openByKind suspends, so it is launched in the host's scope. This fragment is passed as
        // the calling tab.
        host.launch { openByKind(host, this@PDFFilesFragment, file) }
    }

    fun openPdfFile(file: MediaFileModel) = openFile(file)

    fun openFileItem(file: MediaFileModel) = openFile(file)

    override fun shareFile(file: MediaFileModel) {
        val host = getBaseActivity() ?: return
        // A single file is wrapped in a one-element list for the share call.
        ProcessFileUtil.shareFilesToApp(host, arrayListOf(file))
    }

    fun sharePdfFile(file: MediaFileModel) = shareFile(file)

    /** Opens the import screen ("from source") of the files tab. */
    fun openFromSource(activity: FragmentActivity) {
        // Goes through the header router with the list as its view.
        HeaderClickRouter(this, 0).invoke(listRCV)
    }

    fun openImportPicker(activity: FragmentActivity) = openFromSource(activity)

    /**
     * The suspend variants run their job in the caller's coroutine. The start* functions below
     * launch them in the host's scope.
     */
    suspend fun compressPdf(activity: BaseAppActivity, file: MediaFileModel) = CompressPdfFileJob(file, activity, this).run()

    fun startCompress(activity: BaseAppActivity, file: MediaFileModel) {
        activity.launch { compressPdf(activity, file) }
    }

    suspend fun convertWordToPdf(activity: BaseAppActivity, file: MediaFileModel) = WordToPdfTask(activity, file, this).run()

    fun startWord2Pdf(activity: BaseAppActivity, file: MediaFileModel) {
        activity.launch { convertWordToPdf(activity, file) }
    }

    suspend fun convertPdfToWord(activity: BaseAppActivity, file: MediaFileModel) = drateTro(activity, file, this)

    suspend fun convertPdfToImage(activity: BaseAppActivity, file: MediaFileModel) = pdf2ImgConverting(activity, file, this)

    private fun openFilter() {
        val host = getBaseActivity() ?: return
        // The tap is logged before the coroutine starts. FilterCoroutine gets null for its first
        // slot.
        AnalyticsTracker.logAction("files_home", "files_filter_click")
        host.launch(Dispatchers.Main) { FilterCoroutine(null, host, this@PDFFilesFragment, host).invoke(this) }
    }

    /**
     * Counts the loaded files per type on IO, then shows the type filter's popup with the counts.
     * The first slot is the continuation the coroutine resumes; none is needed here.
     */
    class FilterCoroutine(
        private val completion: Any?,
        private val activity: FragmentActivity,
        private val fragment: PDFFilesFragment,
        private val host: BaseAppActivity,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val data = withContext(Dispatchers.IO) {
                // Counts over a copy of pdfFileList, so a change to the list on the main thread
                // does not disturb the count on IO.
                val files = ArrayList(fragment.pdfFileList)
                // The first slot is the total, then PDF, Word, spreadsheet and presentation. For
                // example, 10 files with 6 PDF, 2 Word, 1 sheet and 1 deck give (10, 6, 2, 1, 1).
                // A file of none of these kinds still counts in the total.
                FilesTypeData(
                    files.size,
                    files.count { it.isPdf() },
                    files.count { it.isWord() },
                    files.count { it.isSpreadsheet() },
                    files.count { it.isPresentation() },
                )
            }
            // The counting finishes before BackgroundTask runs, so the popup is built from the
            // finished counts.
            BackgroundTask(2, host, fragment, data, activity).run()
        }
    }

    /** Choices of the type filter's popup. */
    object Callbacks {
        object Filter {
            interface TypeListener {
                fun onAllFiles()
                fun onPdfType()
                fun onWordType()
                fun onExcelType()
                fun onPptType()
            }
        }
    }

    object CountCallback {
        object CountTask {
            /** Keeps the chosen type (0 all, 1 PDF, 2 Word, 3 Excel, 4 PowerPoint) and reshows the list. */
            class PopupListener(
                private val activity: FragmentActivity,
                private val fragment: PDFFilesFragment,
                private val host: BaseAppActivity,
            ) : Callbacks.Filter.TypeListener {
                /**
                 * Each choice passes its type code and the suffix of the analytics event name.
                 */
                override fun onAllFiles() = choose(0, "all")
                override fun onPdfType() = choose(1, "pdf")
                override fun onWordType() = choose(2, "word")
                override fun onExcelType() = choose(3, "excel")
                override fun onPptType() = choose(4, "ppt")

                private fun choose(type: Int, name: String) {
                    // The type is stored before showFiles is called, so the reshow runs after the
                    // new choice is saved.
                    AppSettings.getInstance(activity).setAllFilesType(type)
                    AnalyticsTracker.logAction("files_home", "files_filter_$name")
                    fragment.showFiles(host)
                }
            }
        }
    }

    /** Deletes the selected files once the sheet is confirmed, then leaves selection mode. */
    class DeleteConfirmListener(
        private val activity: BaseAppActivity,
        private val files: List<MediaFileModel>,
        private val fragment: PDFFilesFragment,
    ) : ConfirmSheet.ConfirmListener {
        override fun onConfirm() {
            // Copies the file list before launching, so the coroutine deletes the files as they
            // were when the sheet was confirmed.
            val chosen = ArrayList(files)
            activity.launch {
                // Only the analytics event depends on the result of canDeleteFiles.
                if (FileOperations.canDeleteFiles(activity, chosen)) {
                    AnalyticsTracker.logAction("files_select", "files_select_delete_ok")
                }
                // Selection mode is left and a rescan runs whether the delete succeeded or not, so
                // the list reflects what is really on disk.
                fragment.adapter?.updateSelectionMode(false)
                fragment.refreshFiles()
            }
        }
    }

    companion object {
        /**
         * Opens a tapped file by its kind once PdfClickCheckJob's check passes: a PDF in the reader
         * with [tab] (the files tab; none from search) as its caller, Word, Excel and PowerPoint
         * files in their preview screens.
         */
        suspend fun openByKind(host: BaseAppActivity, tab: PDFFilesFragment?, file: MediaFileModel) {
            // A failed check leaves the file unopened.
            if (!PdfClickCheckJob(host, host, file).run()) return
            // The first matching kind wins, checked in this order. A file of none of these kinds
            // opens nothing.
            when {
                file.isPdf() -> PDFReaderActivity.start(host, tab, file.filePath, 0)
                file.isWord() -> WPSPreviewDrateTroActivity.launch(host, path = file.filePath, mode = 0, loadMode = 6)
                file.isPresentation() -> openPreview(host, PPTPreviewActivity::class.java, file)
                file.isSpreadsheet() -> openPreview(host, ExcelPreviewActivity::class.java, file)
            }
        }

        private fun openPreview(host: BaseAppActivity, screen: Class<*>, file: MediaFileModel) {
            // The preview screen gets its path inside a PreviewOptions bundle under "options" and
            // is started with request code 1.
            val intent = Intent(host, screen).putExtra("options", PreviewOptions(path = file.filePath).toBundle())
            host.startActivityForResult(intent, 1)
        }
    }
}
