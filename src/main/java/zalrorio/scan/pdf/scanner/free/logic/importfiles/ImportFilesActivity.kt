/*
 * Lets the user pick a PDF, Word, PowerPoint or Excel file, either from the storage scan or
 * through another app's picker, and opens it in the matching viewer. initViews wires the views,
 * registers with FileSelectionManager and starts background scans, which report back through
 * onFilesScanned. setPanelExpanded and showLoading switch the layout between loading, empty,
 * permission-prompt and list states. A picked Uri goes to openSelectedFile, which resolves its
 * MIME type in up to three steps, imports the file and starts a viewer. Storage permission is
 * requested through runtime prompts, settings screens and a Handler that polls until access is
 * granted.
 */
package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.MimeTypeMap
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.PermissionUtils
import app.compat.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.dialog8.RefuseReaderDialog
import app.dialog8.SettingReaderDialog
import documents.MediaStoreHelper
import files.scan.FileOperations
import files.scan.FileSelectionManager
import files.scan.ScanListener
import app.files.adapter.PdfFileImportUtil
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.bridge2.ErrorLogger
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.wps.ExcelPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.PPTPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import preview.PreviewOptions

class ImportFilesActivity : BaseAppActivity(),
    ScanListener,
    ImportFileListAdapter.ItemListener,
    FileListAdapter.OnItemClickListener,
    ToolsPdfFilesHelper.ItemListener,
    ToolsPdfFilesHelper.Callback,
    RefuseReaderDialog.RefuseReaderCallback,
    SettingReaderDialog.SettingReaderCallback {

    var isPendingResult = false

    /** Work waiting for the paywall: it runs when the paywall returns RESULT_OK. */
    var pendingAction: Runnable? = null

    /** Opens the paywall shown before an import once the free imports are used up. */
    val subscribeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val action = pendingAction
            pendingAction = null
            if (result.resultCode == RESULT_OK) action?.run()
        }
    /**
     * The Kotlin setter of this property would compile to setPanelExpanded(boolean), which clashes
     * on the JVM with the fun setPanelExpanded below, so the setter is given another JVM name.
     */
    @set:JvmName("assignPanelExpanded")
    var isPanelExpanded = false
    /**
     * Created on the first denial whose permission state is 2, then reused and shown again on
     * later denials; onResume dismisses it and clears it once access is granted.
     */
    private var permissionDialog: RefuseReaderDialog? = null
    /**
     * Like permissionDialog, but used when the permission state is 3.
     */
    private var storageDialog: SettingReaderDialog? = null
    /**
     * Each lazy view is looked up on first access, so it must not be read before the layout from
     * getLayoutId is set.
     */
    private val appBarLayout: AppBarLayout by lazy { findViewById(R.id.activity_wps_appbar) }
    private val collapsingToolbar: CollapsingToolbarLayout by lazy { findViewById(R.id.activity_wps_collapsing_toolbar) }
    private val contentContainer: View by lazy { findViewById(R.id.content_container) }
    var emptyView: View? = null
    var mainRecyclerView: RecyclerView? = null
    var secondRecyclerView: RecyclerView? = null
    var thirdRecyclerView: RecyclerView? = null
    private val bottomBar: View by lazy { findViewById(R.id.bottom_bar) }
    private val emptyStateView: View by lazy { findViewById(R.id.empty_state) }
    private val toolbarButton: View by lazy { findViewById(R.id.wps_empty_toolbar) }
    private val progressView: View by lazy { findViewById(R.id.blank_space_btn) }
    private val noFilesView: View by lazy { findViewById(R.id.no_files_view) }
    private val loadingView: View by lazy { findViewById(R.id.loading_view) }
    private val bottomProgressView: View by lazy { findViewById(R.id.bottom_blank_btn) }
    lateinit var importFilesListAdapter: ImportFileListAdapter
    /**
     * Set by each onFilesScanned call; setPanelExpanded uses it to choose the full-height empty
     * layout over the list layout.
     */
    private var isListEmpty = false
    /**
     * Cached permission state, compared in onResume to spot the change from denied to granted.
     */
    private var hasStoragePermission = false
    private val pdfMimeTypes = arrayOf("application/pdf")
    private val wordMimeTypes = arrayOf(
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.ms-word.template.macroenabled.12",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.template"
    )
    /**
     * Array.contains compares strings exactly, so each casing of a type is listed on its own.
     * openSelectedFile checks the PDF, Word and PowerPoint lists before this one, so a generic
     * application/octet-stream type reaches the Excel preview.
     */
    private val excelMimeTypes = arrayOf(
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/vnd.ms-excel.sheet.macroenabled.12",
        "application/vnd.ms-excel.sheet.macroEnabled.12",
        "application/vnd.ms-excel",
        "application/vnd.ms-excel.addin.macroenabled.12",
        "application/vnd.ms-excel.addin.macroEnabled.12",
        "application/vnd.ms-excel.template.macroenabled.12",
        "application/vnd.ms-excel.template.macroEnabled.12",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
        "text/csv",
        "text/comma-separated-values",
        "application/csv",
        "application/octet-stream"
    )
    private val pptMimeTypes = arrayOf(
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.template",
        "application/vnd.ms-powerpoint.presentation.macroenabled.12",
        "application/vnd.ms-powerpoint.presentation.macroEnabled.12",
        "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
        "application/vnd.ms-powerpoint.slideshow.macroenabled.12",
        "application/vnd.ms-powerpoint.slideshow.macroEnabled.12"
    )
    /**
     * Union of the four lists: it filters the system picker and decides whether a resolved type is
     * accepted at all.
     */
    internal val allMimeTypes: Array<String> =
        arrayOf(*pdfMimeTypes, *wordMimeTypes, *excelMimeTypes, *pptMimeTypes)

    override fun onAllow2() {
    }

    override fun onAllow() {
    }

    /**
     * Opens a single-file picker, either any activity that handles ACTION_GET_CONTENT or, for
     * GetIntentAppInfo, one exact app component.
     */
    override fun onItemClick(appShowInfo: AppShowInfo) {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType("*/*")
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            val mimeTypes = ArrayList<String>()
            mimeTypes.addAll(allMimeTypes)
            mimeTypes.add("application/vnd.google-apps.document")
            intent.putExtra(
                Intent.EXTRA_MIME_TYPES,
                mimeTypes.toTypedArray<String>()
            )
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (appShowInfo is AppShowInfo.GetIntentAppInfo) {
                intent.setClassName(appShowInfo.packageName, appShowInfo.className)
            }
            // If no activity can handle the intent, the method returns without any message, so
            // launching can't fail on a missing handler.
            val resolveInfos = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            if (resolveInfos.isEmpty()) {
                return
            } else {
                AdController.getInstance(this).allowAd = false
                // The callback is set before the launch, so the Uri of the picked file reaches
                // openSelectedFile; if the picker returns no data, nothing happens.
                this.resultListener = ActivityResultCallback { result -> result.data?.data?.let { uri -> openSelectedFile(uri) } }
                this.permissionLauncher.launch(intent)
            }
        } catch (e: Exception) {
            ErrorLogger.logError("ocaofai", e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import_files_layout
    }

    override fun initData() {
        this.hasStoragePermission = PermissionUtils.hasStorage(this)
    }

    /**
     * Wires the lists, buttons and back handling, then shows the loading state and starts the
     * first scans; results come back through onFilesScanned.
     */
    override fun initViews() {
        // The base class runs initViews before initData, and the list below needs its adapter.
        importFilesListAdapter = ImportFileListAdapter(this, this)
        setStatusBarColor2(-1, true)

        val context = this

        emptyView = context.findViewById(R.id.grid_container)
        mainRecyclerView = context.findViewById<RecyclerView?>(R.id.recycler_view)
        secondRecyclerView = context.findViewById<RecyclerView?>(R.id.available_files_title)
        thirdRecyclerView = context.findViewById<RecyclerView?>(R.id.recycler_view_bottom)

        mainRecyclerView?.layoutManager = LinearLayoutManager(context)
        mainRecyclerView?.setAdapter(importFilesListAdapter)

        secondRecyclerView?.layoutManager = LinearLayoutManager(context)
        thirdRecyclerView?.layoutManager = LinearLayoutManager(context)
        // Loads the apps that can pick a document into the app lists
        launch(Dispatchers.IO) {
            AvailableAppsLoader(this@ImportFilesActivity).load()
        }

        val confirmButton = context.findViewById<View?>(R.id.confirm_button)
        // The confirm button goes through the back dispatcher, so it collapses an expanded panel
        // first and finishes only from the collapsed state.
        ViewUtils.onClick(confirmButton) { onBackPressedDispatcher.onBackPressed() }

        AnalyticsTracker.logAction(
            "tools_pass",
            "tools_fileselect_next_show_importfiles"
        )
        val cancelTop = context.findViewById<View?>(R.id.cancel_top)
        ViewUtils.onClick(cancelTop) { setPanelExpanded(false) }
        val selectAll = context.findViewById<View?>(R.id.select_all)
        ViewUtils.onClick(selectAll) { setPanelExpanded(true) }
        // The click is throttled to 600 ms, so quick repeated taps expand the panel only once.
        emptyView?.let {
            ViewUtils.onThrottledClick(
                it,
                600L
            ) { setPanelExpanded(true) }
        }
        // Both the toolbar button and the bottom bar start the storage access flow.
        ViewUtils.onThrottledClick(toolbarButton, 600L) { requestStoragePermission() }
        ViewUtils.onThrottledClick(bottomBar, 600L) { requestStoragePermission() }
        // Registers for scan and selection events; onDestroy removes this listener again.
        FileSelectionManager.getInstance().listeners.add(this)
        showLoading()

        // scanAll runs first and scanPdf after it in the same coroutine, so their results arrive
        // in that order.
        launch(Dispatchers.IO) {
            FileOperations.scanAll(
                FileSelectionManager.getInstance(),
                this@ImportFilesActivity
            )
            FileOperations.scanPdf(
                FileSelectionManager.getInstance(),
                this@ImportFilesActivity
            )
        }

        this.onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isPanelExpanded) {
                        setPanelExpanded(false)
                    } else {
                        finish()
                    }
                }
            })
    }

    /**
     * Called for a file picked from the scanned list. An existing file opens in the viewer for its
     * type, checked in the order PDF, Word, presentation, spreadsheet; a type that matches none of
     * them does nothing.
     */
    override fun onSelectionChanged(item: MediaFileModel) {
        AnalyticsTracker.logAction(
            "tools_pass",
            "tools_fileselect_next_ok_importfiles"
        )
        if (item.isFileAvailable()) {
            if (item.isPdf()) {
                PDFReaderActivity.start(
                    this,
                    fragment = null,
                    path = item.filePath,
                    requestCode = 0
                )
            } else if (item.isWord()) {
                WPSPreviewDrateTroActivity.launch(
                    this,
                    path = item.filePath,
                    mode = 0,
                    loadMode = 6)
            } else if (item.isPresentation()) {
                val option = PreviewOptions(path = item.filePath)
                val intent = Intent(this, PPTPreviewActivity::class.java)
                intent.putExtra("options", option.toBundle())
                startActivityForResult(intent, 1)
            } else if (item.isSpreadsheet()) {
                val option = PreviewOptions(path = item.filePath)
                val intent = Intent(this, ExcelPreviewActivity::class.java)
                intent.putExtra("options", option.toBundle())
                startActivityForResult(intent, 1)
            }
        } else {
            showToast(this, getString(R.string.file_not_found))
            launch(Dispatchers.IO) {
                FileOperations.scanSelected(
                    FileSelectionManager.getInstance(),
                    this@ImportFilesActivity
                )
            }
        }
    }

    override fun onDismissAll() {
    }

    /**
     * Applies one of three layouts. Expanded shows the bottom panel. Collapsed with an empty list
     * fills the screen with the no-files view when access is granted, or the permission prompt
     * when it is not. Collapsed with files wraps the content and lets the app bar scroll. Every
     * call hides loadingView, so this also ends the state set by showLoading.
     */
    fun setPanelExpanded(isExpanded: Boolean) {
        loadingView.visibility = View.GONE
        isPanelExpanded = isExpanded
        if (isExpanded) {
            bottomProgressView.visibility = View.VISIBLE
            val adapter = thirdRecyclerView?.adapter
            val itemCount = adapter?.itemCount ?: 0
            // The post is made only when the third list has at least one row.
            if (itemCount > 0) {
                thirdRecyclerView?.post(com.facebook.appevents.f_2(this, 2))
            }
            return
        }
        bottomProgressView.visibility = View.GONE
        val isGranted = PermissionUtils.hasStorage(this)
        // For example, if a scan returned no files and access is granted, the app bar stays full
        // height (-1, MATCH_PARENT), noFilesView shows and the app bar is locked.
        if (this.isListEmpty) {
            val params = appBarLayout.getLayoutParams()
            if (params != null) {
                params.height = -1
            }
            val params2 = collapsingToolbar.getLayoutParams()
            if (params2 != null) {
                params2.height = -1
            }
            contentContainer.getLayoutParams().height = -1
            if (isGranted) {
                emptyStateView.visibility = View.GONE
                noFilesView.visibility = View.VISIBLE
            } else {
                emptyStateView.visibility = View.VISIBLE
                noFilesView.visibility = View.GONE
            }
            setAppBarScrollable(false)
            return
        }
        // -2 is WRAP_CONTENT, so the app bar shrinks to its content above the list.
        val params3 = appBarLayout.getLayoutParams()
        if (params3 != null) {
            params3.height = -2
        }
        val params4 = collapsingToolbar.getLayoutParams()
        if (params4 != null) {
            params4.height = -2
        }
        contentContainer.getLayoutParams().height = -2
        noFilesView.visibility = View.GONE
        emptyStateView.visibility = View.GONE
        // The toolbar button that starts the permission flow shows only while storage access is
        // missing.
        toolbarButton.visibility = if (isGranted) View.GONE else View.VISIBLE
        setAppBarScrollable(true)
        progressView.visibility = View.VISIBLE
    }

    /**
     * The adapter data is set on the adapter's own IO coroutine, but the empty flag and the layout
     * are updated at once. Calling setPanelExpanded with the current state redraws the layout
     * without changing the mode and hides the loading view.
     */
    override fun onFilesScanned(files: List<MediaFileModel>, isFinished: Boolean) {
        val adapter = importFilesListAdapter
        adapter.scope.launch(Dispatchers.IO) {
            adapter.setData(files)
        }
        this.isListEmpty = files.isEmpty()
        setPanelExpanded(isPanelExpanded)
    }

    override fun onSelectionModeChanged(isSelectionMode: Boolean) {
    }

    /**
     * For state 3 it opens the settings screen and starts polling one second later; for any other
     * state it asks for the runtime permissions with this activity as the callback. Ads are turned
     * off in both paths.
     */
    fun requestFilePermission() {
        val permissionState = PermissionUtils.getPermissionState(this)
        val helper = this.permissionHelper
        if (permissionState == 3) {
            handler.sendEmptyMessageDelayed(123, 1000L)
            AdController.getInstance(this).allowAd = false
            helper.start(PermissionUtils.buildSettingsIntent(this), this)
        } else {
            val requiredPermissions = PermissionUtils.requiredPermissions()
            helper.callback = this
            helper.launcher.launch(requiredPermissions)
        }
        AdController.getInstance(this).allowAd = false
    }

    /**
     * On denial it shows the dialog that matches the new permission state, creating it only once;
     * on approval it shows the loading view and rescans PDFs.
     */
    override fun onPermissionResult(granted: Boolean) {
        AdController.getInstance(this).enabled = true
        if (!granted) {
            PermissionUtils.grant(this)
            val permissionState = PermissionUtils.getPermissionState(this)
            if (permissionState == 2) {
                if (this.permissionDialog == null) {
                    this.permissionDialog = RefuseReaderDialog.Launcher.show(this, this)
                }
                val dialog: Dialog? = permissionDialog
                // The dialog is shown again only if it is not already on screen, so repeated
                // denials don't stack dialogs.
                if (dialog == null || !dialog.isShowing) {
                    val dialog2 = this.permissionDialog
                    if (dialog2 != null) {
                        dialog2.show()
                    }
                }
            } else if (permissionState == 3) {
                if (this.storageDialog == null) {
                    this.storageDialog = SettingReaderDialog.Launcher.show(this, this)
                }
                val dialog3: Dialog? = storageDialog
                if (dialog3 == null || !dialog3.isShowing) {
                    val dialog4 = this.storageDialog
                    if (dialog4 != null) {
                        dialog4.show()
                    }
                }
            }
        } else {
            showLoading()
            launch {
                FileOperations.scanPdf(
                    FileSelectionManager.getInstance(),
                    this@ImportFilesActivity
                )
            }
        }
    }

    /**
     * When hasAllFilesAccess returns true, it opens the all-files access screen and starts polling
     * one second later; otherwise it uses requestFilePermission.
     */
    fun requestStoragePermission() {
        if (PermissionUtils.hasAllFilesAccess()) {
            handler.sendEmptyMessageDelayed(123, 1000L)
            val intent = PermissionUtils.buildAllFilesIntent()
            // If no intent is built, no screen opens, yet the poll message is already queued.
            if (intent != null) {
                permissionHelper.start(intent, this)
            }
            AdController.getInstance(this).allowAd = false
        } else {
            requestFilePermission()
        }
    }

    /**
     * Locks the app bar at full height and shows only the loading view; the next setPanelExpanded
     * call, such as the one made by onFilesScanned, hides it again.
     */
    fun showLoading() {
        setAppBarScrollable(false)
        val params = appBarLayout.getLayoutParams()
        if (params != null) {
            params.height = -1
        }
        val params2 = collapsingToolbar.getLayoutParams()
        if (params2 != null) {
            params2.height = -1
        }
        contentContainer.getLayoutParams().height = -1
        emptyStateView.visibility = View.GONE
        noFilesView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
    }

    override fun onItemsCleared() {
    }

    /**
     * Cancelling the refuse dialog asks for the permissions again.
     */
    override fun onCancel() {
        requestFilePermission()
    }

    /**
     * Scroll flags 3 are SCROLL_FLAG_SCROLL plus SCROLL_FLAG_EXIT_UNTIL_COLLAPSED, so the toolbar
     * scrolls away and stops when collapsed; 0 keeps it fixed. The params are set again so the
     * change is applied.
     */
    fun setAppBarScrollable(isScrollable: Boolean) {
        val params = collapsingToolbar.getLayoutParams() as AppBarLayout.LayoutParams
        params.scrollFlags = if (isScrollable) 3 else 0
        collapsingToolbar.setLayoutParams(params)
    }

    /**
     * Cancelling the settings dialog asks for access again.
     */
    override fun onCancel2() {
        requestFilePermission()
    }

    /**
     * Only request code 1001, which openSelectedFile uses for the PDF reader, is handled: it
     * collapses the panel and rescans the selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (isPanelExpanded) {
                setPanelExpanded(false)
            }
            launch(Dispatchers.IO) {
                FileOperations.scanSelected(
                    FileSelectionManager.getInstance(),
                    this@ImportFilesActivity
                )
            }
        }
    }

    /** Imports a picked file: the same as [openSelectedFile]. */
    fun importFile(uri: Uri) = openSelectedFile(uri)

    /** The select mode is the expanded panel (its cancel_top and select_all buttons switch it). */
    fun switchSelectMode(enabled: Boolean) = setPanelExpanded(enabled)

    /** Opens the system file picker for one file to import. */
    fun onImportClick() = onItemClick(AppShowInfo.ImportSystemApp)

    /**
     * Resolves the MIME type in up to three steps, each used only when the one before gave null or
     * an empty string: the content resolver, the media store's mime_type column, then the
     * extension in the Uri text. Every step that throws is logged and the next step is tried.
     */
    fun openSelectedFile(uri: Uri) {
        var mimeType: String?
        try {
            mimeType = getContentResolver().getType(uri)
        } catch (e: Exception) {
            ErrorLogger.logError("crgimg", e)
            // Setting the type to an empty string after an error sends it on to the next step, as
            // a null type would.
            mimeType = ""
        }
        if (mimeType == null || mimeType.length == 0) {
            try {
                val resolveMime =
                    MediaStoreHelper.resolveMime(this, uri, "mime_type")
                mimeType =
                    if ("vnd.android.document/directory" == resolveMime) {
                        null
                    } else {
                        resolveMime
                    }
            } catch (e2: Exception) {
                ErrorLogger.logError("crgimg2", e2)
            }
        }
        if (mimeType == null || mimeType.length == 0) {
            try {
                // For example, a Uri ending in report.PDF gives the extension PDF, which is
                // lowercased to pdf and maps to application/pdf. A null extension throws at the !!
                // and is logged.
                var ext: String? = MimeTypeMap
                    .getFileExtensionFromUrl(uri.toString())
                mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(ext!!.lowercase())
            } catch (e3: Exception) {
                ErrorLogger.logError("crgimg3", e3)
            }
        }
        AnalyticsTracker.logAction(
            "tools_pass",
            "tools_fileselct_ok_importfiles"
        )
        // A type that is still unknown, or one outside allMimeTypes, only shows the error toast
        // and opens nothing.
        if (mimeType == null || mimeType.length == 0) {
            showToast(this, getString(R.string.unkown_error_title))
        } else if (allMimeTypes.contains(mimeType)) {
            AnalyticsTracker.logAction(
                "tools_pass",
                "tools_pass_show_importfiles"
            )
            // Each branch imports the Uri first and then starts its viewer without a file path.
            if (pdfMimeTypes.contains(mimeType)) {
                PdfFileImportUtil.importFile(getApplicationContext(), uri)
                PDFReaderActivity.start(
                    this,
                    fragment = null,
                    path = null,
                    requestCode = 1001,
                    fromOtherApp = true
                )
            } else if (wordMimeTypes.contains(mimeType)) {
                PdfFileImportUtil.importFile(getApplicationContext(), uri)
                WPSPreviewDrateTroActivity.launch(
                    this,
                    path = "",
                    mode = 1001,
                    loadMode = 6
                )
            } else if (pptMimeTypes.contains(mimeType)) {
                PdfFileImportUtil.importFile(getApplicationContext(), uri)
                val option = PreviewOptions(isFromOpenedFile = true)
                val intent = Intent(this, PPTPreviewActivity::class.java)
                intent.putExtra("options", option.toBundle())
                startActivityForResult(intent, 1)
            } else if (excelMimeTypes.contains(mimeType)) {
                PdfFileImportUtil.importFile(getApplicationContext(), uri)
                val option = PreviewOptions(isFromOpenedFile = true)
                val intent = Intent(this, ExcelPreviewActivity::class.java)
                intent.putExtra("options", option.toBundle())
                startActivityForResult(intent, 1)
            }
            AnalyticsTracker.logAction(
                "tools_pass",
                "tools_pass_done_importfiles"
            )
        } else {
            showToast(this, getString(R.string.unkown_error_title))
        }
    }

    /**
     * Removes the listener added in initViews and stops any pending permission polling.
     */
    override fun onDestroy() {
        super.onDestroy()
        FileSelectionManager.getInstance().listeners.remove(this)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Rescans and dismisses the permission dialogs only when access changed from denied to granted
     * since the last check; for example false to true rescans, but true to true does nothing.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logAction(
            "corefeature_use",
            "feature_entry_click_importfiles"
        )
        if (this.hasStoragePermission != PermissionUtils.hasStorage(this) && PermissionUtils.hasStorage(
                this
            )
        ) {
            showLoading()
            // Starts scanAll and then scanPdf in one coroutine, like initViews, but without the IO
            // dispatcher.
            launch {
                FileOperations.scanAll(
                    FileSelectionManager.getInstance(),
                    this@ImportFilesActivity
                )
                FileOperations.scanPdf(
                    FileSelectionManager.getInstance(),
                    this@ImportFilesActivity
                )
            }
            if (this.permissionDialog != null) {
                val dialog2 = this.permissionDialog
                if (dialog2 != null) {
                    dialog2.dismiss()
                }
                this.permissionDialog = null
            }
            if (this.storageDialog != null) {
                val dialog = this.storageDialog
                if (dialog != null) {
                    dialog.dismiss()
                }
                this.storageDialog = null
            }
        }
        // Refreshed on every resume, so each change of access is acted on only once.
        this.hasStoragePermission = PermissionUtils.hasStorage(this)
    }

    /**
     * Stops the permission polling the handler is running.
     */
    override fun onDismissAll2() {
        handler.removeCallbacksAndMessages(null)
    }

    // Polls until storage access is granted, then brings this screen back to the front
    private val handler = object : Handler(Looper.getMainLooper()) {
        // The first message comes one to two seconds after a request; after that it checks every
        // 500 ms. Once access is granted it starts this activity with NEW_TASK and CLEAR_TOP and
        // does not schedule another check.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val context = this@ImportFilesActivity
            if (PermissionUtils.hasStorage(context)) {
                val intent = Intent(context, ImportFilesActivity::class.java)
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                context.startActivity(intent)
                return
            }
            sendEmptyMessageDelayed(123, 500L)
        }
    }

    companion object {
        const val NO_CODE = 0
    }
}
