package zalrorio.scan.pdf.scanner.free.main.tools

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.compat.PermissionUtils
import app.compat.ViewUtils
import app.dialog2.BaseActivity
import app.dialog2.BaseFragment
import app.dialog8.ReaderDialog
import app.dispatch3.CallbackDispatcher
import app.dispatch5.RunnableDispatcher
import app.dispatch6.DeferredAction
import app.fragment.ClickHandler
import app.share.DispatchRunnable
import app.tools.click.CheckedListener
import app.tools.click.FileListAdapter
import app.tools.click.PdfFilesDialogCallback
import app.tools.click.RecyclerHost
import files.media.MediaFileModel
import files.scan.DocumentsMediaRepo
import files.scan.ScanListener
import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFFileAdapter

/**
 * A tools page listing the device's PDF files: it asks for file access, loads the files of
 * [DocumentsMediaRepo], switches between the loading, empty, no-access and list states, and hands
 * the files to the adapter its subclass makes in [createAdapter].
 */
abstract class BaseToolsPDFFilesFragment : BaseFragment(), RecyclerHost, ScanListener, CheckedListener,
    ToolsPdfFilesHelper.ResultCallback {

    /** The host screen, told when the list turns empty or starts loading. */
    interface HostListener {
        fun onEmptyStateChanged(isEmpty: Boolean)
        fun onLoadingChanged(isLoading: Boolean)

        /** The same as [onLoadingChanged]. */
        fun setLoading(isLoading: Boolean) = onLoadingChanged(isLoading)
    }

    /** Told each time a load put files in the list. */
    fun interface ShareCallback {
        fun onFilesLoaded()
    }

    /** The files of the last load, in the repository's order. */
    val files = ArrayList<MediaFileModel>()

    @JvmField
    var recyclerView: RecyclerView? = null
    lateinit var viewLoading: View
    lateinit var viewEmpty: View
    lateinit var fileNotFound: View
    var listContainer: View? = null
    var progressBar: View? = null
    var listFooter: View? = null
    var emptyFooter: View? = null
    /** When set, the footers stay gone and the plain empty view shows instead. */
    var hideFooters = false
    var listener: HostListener? = null
    var shareCallback: ShareCallback? = null
    /** Runs after a load that found no files. */
    var emptyTask: Runnable? = null
    var selectionListener: ToolsSharePDFFileAdapter.OnSelectionChangedListener? = null
    var toolsHelper: ToolsPdfFilesHelper? = null
    var toolsActivity: FragmentActivity? = null

    /** The list's adapter, made once the activity is known; null while it is not. */
    abstract fun createAdapter(): FileListAdapter<*>?

    override fun getLayoutId(): Int = R.layout.fragment_files_base

    override fun getRecyclerView(): RecyclerView? = recyclerView

    fun getBaseActivity(): BaseActivity? = activity as? BaseActivity

    fun getScope(): CoroutineScope? = if (activity != null) lifecycleScope else null

    fun bindFilesHelper(helper: ToolsPdfFilesHelper) {
        toolsHelper = helper
    }

    override fun initViews(context: FragmentActivity) {
        val list: RecyclerView = findView(R.id.list_view)
        recyclerView = list
        listContainer = list
        viewLoading = findView(R.id.view_loading)
        viewEmpty = findView(R.id.view_empty)
        fileNotFound = findView(R.id.file_not_found)
        // A tap on the no-access message loads the files, or asks for access again.
        ViewUtils.setOnClick(fileNotFound) { ClickHandler(this, 27).invoke(it) }
    }

    override fun initData(context: Context) {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = createAdapter()
        DocumentsMediaRepo.getInstance(context).listeners.add(this)
        val host = activity ?: return
        if (PermissionUtils.isStorageGranted()) {
            loadFiles(host)
        } else {
            viewLoading.visibility = View.GONE
            listContainer?.visibility = View.GONE
            viewEmpty.visibility = View.GONE
            fileNotFound.visibility = View.VISIBLE
        }
    }

    /** Shows the loading state and loads the repository's files; they arrive in [onFilesScanned]. */
    open fun loadFiles(activity: FragmentActivity) {
        RunnableDispatcher(17, this, activity).run()
    }

    override fun onFilesScanned(files: List<MediaFileModel>, silent: Boolean) {
        if (view == null) return
        DeferredAction(1, this, ArrayList(files)).run()
    }

    /** Hands [fileList] to the adapter; a changed first file scrolls the list back to the top. */
    open fun showFiles(fileList: ArrayList<MediaFileModel>, callback: CallbackDispatcher) {
        val adapter = createAdapter() ?: return
        adapter.allFiles = ArrayList(fileList)
        adapter.setNewData(false) { recyclerView?.post(DispatchRunnable(this, 29)) }
    }

    /** Shows the empty view while the adapter's filtered list has nothing. */
    fun updateEmptyState(hasData: Boolean) {
        viewEmpty.visibility = if (hasData) View.GONE else View.VISIBLE
        listener?.onEmptyStateChanged(!hasData)
    }

    /** The same flag as [hideFooters]: a page that picks files shows no footers. */
    var selectMode: Boolean
        get() = hideFooters
        set(value) { hideFooters = value }

    /** Set once the first load has arrived, so the no-access prompt shows only once. */
    var dataLoaded = false

    /** The all-files access prompt, made once and shown again while it is needed. */
    var permissionDialog: ReaderDialog? = null

    /** The same as [listener]. */
    val pdfListener: HostListener? get() = listener

    /** The same view as [listFooter]. */
    val contentView: View? get() = listFooter

    /** The same view as [emptyFooter]. */
    val footerView: View? get() = emptyFooter

    /** The same as [showFiles]; [callback] runs nothing more. */
    fun refreshList(fileList: ArrayList<MediaFileModel>, callback: Any?) =
        showFiles(fileList, CallbackDispatcher(this, 7))

    /** The same as [requestPermission], asked from [host]. */
    fun showPermissionRequest(host: FragmentActivity) = requestPermission()

    /** The same list as [files]. */
    val mediaFiles: ArrayList<MediaFileModel> get() = files

    /** The same as [loadFiles]. */
    fun loadMediaFiles(activity: FragmentActivity) = loadFiles(activity)

    /** The same as [requestPermission]. */
    fun requestStoragePermission() = requestPermission()

    /** The repository this page lists; it can be scanned again to refresh the page. */
    fun getMediaRepo(): DocumentsMediaRepo = DocumentsMediaRepo.getInstance(requireContext())

    /** Lists only the files whose name holds [query] (all of them for an empty one). */
    fun applyQuery(query: String) {
        val adapter = createAdapter() ?: return
        adapter.query = query
        adapter.setNewData(true) {}
    }

    fun currentQuery(): String = createAdapter()?.query.orEmpty()

    /** Redraws the selection marks; pages with a selection override it. */
    open fun refreshSelection() {}

    override fun onCheckedChange(checked: Boolean) {
        refreshSelection()
    }

    /**
     * Asks for file access: from Android 11 through the all-files settings screen after a dialog,
     * below it through the storage permissions.
     */
    fun requestPermission() {
        val host = activity ?: return
        if (PermissionUtils.useAllFilesPermission()) {
            ReaderDialog.Launcher.show(host, PdfFilesDialogCallback(host, this))
        } else {
            toolsHelper?.permissionLauncher?.launch(PermissionUtils.requiredPermissions())
        }
    }

    /** The dialog's confirm: opens this app's all-files access setting. */
    fun onDialogConfirm(activity: FragmentActivity) {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            .setData(Uri.parse("package:" + activity.packageName))
        toolsHelper?.openSettings(intent, this)
    }

    /** Back from the settings screen: loads the files if access was given. */
    override fun cancelPendingCallbacks() {
        val host = activity ?: return
        if (PermissionUtils.isStorageGranted()) loadFiles(host)
    }

    override fun onDestroyView() {
        context?.let { DocumentsMediaRepo.getInstance(it).listeners.remove(this) }
        recyclerView = null
        super.onDestroyView()
    }
}
