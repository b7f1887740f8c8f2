/*
 * Shows the PDFs chosen for merging in a list the user reorders by dragging, then starts the merge
 * under a name chosen through RenameCallback. The file list comes from saved state or the intent
 * under "path_list", is rebuilt from returned paths in onActivityResult, and is written back under
 * the same key in onSaveInstanceState. When the storage-permission dialogs send the user to
 * settings, RestartHandler polls until access is granted and then relaunches the screen. onResume
 * closes the permission dialogs once access exists. saveMergedFile exports a merged file to the
 * documents folder and, for one file type, refreshes the document stores.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge

import app.action.ActionClickListenerP
import actions.DismissAction
import actions.LayoutCache
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.clicks.ViewClickHandler
import app.compat.PermissionUtils
import app.compat.ViewUtils
import compat.parcelableArrayListCompat
import compat.parcelableArrayListExtraCompat
import app.dialog6.ConfirmDialog
import app.dialog6.RenameFileDialog
import app.wps.preview.LocalPdfExporter
import office.layout.LayoutHelper
import app.dialog5.ClickActionListener
import files.media.MediaFileModel
import app.merge.sort.MergePdfCoroutine
import app.merge.sort.MergeSortAdapter
import paths.PathInfo
import paths.convertFile
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper
import app.fileutil.PrefsManager
import app.dialog8.ReaderDialog
import app.dialog8.RefuseReaderDialog
import app.dialog8.SettingReaderDialog
import app.filedata.AppSettings
import sortlist.DragListener
import sortlist.ReorderCallback
import app.ai.AppConfig
import files.scan.DocumentsMediaRepo
import files.scan.FileOperations
import app.view.util.MiscDispatcher
import java.io.File
import java.util.ArrayList
import java.util.Collections

/**
 * 合并PDF - （拖拽排序）
 */
class ToolsMergePDFSortActivity : BaseAppActivity(), ToolsPdfFilesHelper.PermissionCallback,
    RefuseReaderDialog.RefuseReaderCallback, SettingReaderDialog.SettingReaderCallback,
    ToolsPdfFilesHelper.ResultCallback {
    /**
     * Models of the files to merge, one per PathInfo, each keeping that file's password status and
     * password.
     */
    val fileList = ArrayList<MediaFileModel>()

    private lateinit var rcyAiDocument: RecyclerView
    private lateinit var viewOk: AppCompatTextView


    /**
     * Set in initViews to the PathInfo list and read back there through an unchecked cast.
     */
    private var pathList: Any? = null

    /**
     * Chooses between the "merge3" and "merge2" analytics names and is set from
     * RenameCallback.onSaveEnabled.
     */
    private var useThreeWay = false

    /**
     * Bound to the main looper, so relaunch checks run on the UI thread.
     */
    val uiHandler = this.RestartHandler(Looper.getMainLooper())

    override fun onAllow2() {

    }

    /**
     * Turns off showResumeAd, then launches the permission request again with this activity as its
     * callback.
     */
    override fun onCancel2() {
        AdController.getInstance(this).showResumeAd = false
        permissionHelper2?.let {
            val permissions = PermissionUtils.getPermissions()
            it.callback = this
            it.permissionLauncher.launch(permissions)
        }
    }

    /**
     * Removing every pending message also stops the RestartHandler polling loop.
     */
    override fun cancelPendingCallbacks() {
        uiHandler.removeCallbacksAndMessages(null)
    }


    val lazyViewModel = lazy(LayoutCache(this, 16))

    /**
     * Dialogs of the permission flow; onResume dismisses and clears all three once storage access
     * exists.
     */
    var progressDialog: ReaderDialog? = null
    var confirmDialog: RefuseReaderDialog? = null
    var loadingDialog: SettingReaderDialog? = null

    /**
     * Bundle from onCreate, which initViews reads first before falling back to the intent.
     */
    private var savedState: Bundle? = null



    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun initViews() {
        // Saved state takes precedence over the intent; with neither, fileList stays empty.
        pathList = savedState?.parcelableArrayListCompat<PathInfo>("path_list")
            ?: intent.parcelableArrayListExtraCompat<PathInfo>("path_list")
            ?: emptyList<PathInfo>()

        (pathList as List<PathInfo>).forEach { item ->
            fileList += MediaFileModel.Factory.fromFile(File(item.path)).apply {
                this.pwdStatus = item.pwdStatus
                this.pwd = item.password
            }
        }
    }

    private var fileAdapter: MergeSortAdapter? = null


    //初始化数据
    override fun initData() {
        setStatusBarColor2(Color.WHITE, true)
        
        
        ViewUtils.setOnClick(findViewById(R.id.view_back), ActionClickListenerP(this, 9))
        
        rcyAiDocument = findViewById(R.id.rcy_ai_document)
        viewOk = findViewById(R.id.view_ok)

        viewOk.text = getString(R.string.merge)
        
        rcyAiDocument.layoutManager = LinearLayoutManager(this)
        
        val callback = ReorderCallback(object : DragListener {
            override fun onDragStart() {
                // 拖拽开始时的回调
            }

            // Carries the dragged item one step at a time with adjacent swaps, so the items in
            // between shift by one. For example, 1 to 4 swaps (1,2), (2,3), (3,4), and 4 to 1
            // swaps (4,3), (3,2), (2,1). The data is reordered before notifyItemMoved, so the
            // rebound rows see the new order.
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                fileAdapter?.let { adapter ->
                    // 更新数据列表顺序
                    if (fromPosition < toPosition) {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(adapter.items, i, i + 1)
                        }
                    } else {
                        for (i in fromPosition downTo toPosition + 1) {
                            Collections.swap(adapter.items, i, i - 1)
                        }
                    }
                    // 通知适配器刷新
                    adapter.notifyItemMoved(fromPosition, toPosition)
                }
            }

            override fun onDragEnd() {
                // 拖拽结束时的回调
            }

            override fun canDrag(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Boolean {
                // 表尾不参与拖拽
                return viewHolder !is MergeSortAdapter.FooterViewHolder
            }
        })
        val itemTouchHelper = ItemTouchHelper(callback)

        val sortAdapter = MergeSortAdapter(this, itemTouchHelper, object : MergeSortListener {
        })
        fileAdapter = sortAdapter
        rcyAiDocument.adapter = sortAdapter
        fileAdapter?.items = fileList

        itemTouchHelper.attachToRecyclerView(rcyAiDocument)


        ViewUtils.setThrottledClick(viewOk, 600L, ViewClickHandler(this, 3))
        

        
        ViewUtils.setOnClick(findViewById(R.id.view_merge), ClickActionListener(this, 5))
        

        AnalyticsTracker.logAction("tools_pass", "tools_pass_show_merge")


        AnalyticsTracker.logAction("merge", "merge_sort_show")

    }

    override fun getAnalyticsName(): String {
        if (useThreeWay) {
            return "merge3"
        }
        return "merge2"
    }

    private var trackPendingShow = false

    /** Set when the screen is left to add more files. */
    var interruptMode = false

    
    override fun onAllow() {
    }

    override fun onPermissionResult(granted: Boolean) {}

    /**
     * Sends the user to the settings screen. One second later the RestartHandler loop starts, and
     * it relaunches the screen once storage access is granted.
     */
    override fun onCancel() {
        uiHandler.sendEmptyMessageDelayed(123, 1000)
        AdController.getInstance(this).showResumeAd = false
        permissionHelper2?.openSettings(PermissionUtils.getSettingsIntent(this), this)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Files are replaced only for this request code with RESULT_OK and a non-null "paths"
        // list. The whole list is rebuilt, so the previous order is discarded, and a full refresh
        // follows.
        if (requestCode == 3478 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val files = data.parcelableArrayListExtraCompat<PathInfo>("paths")
                if (files != null) {
                    fileList.clear()
                    files.forEach { item ->
                        fileList += MediaFileModel.Factory.fromFile(File(item.path)).apply {
                            this.pwdStatus = item.pwdStatus
                            this.pwd = item.password
                        }
                    }
                    fileAdapter?.items = fileList
                    fileAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_free_merge2
    }

    /**
     * Exports the merged file and returns its path, or an empty string when nothing was exported.
     */
    suspend fun saveMergedFile(file: File): String {
        // The export fails when the file is missing or empty, when the exporter yields no path, or
        // when, on API 29 and later, the returned Uri string cannot be resolved to a data path.
        if (!file.exists() || file.length() <= 0L) {
            return ""
        }
        var path = LocalPdfExporter.savePdfsToDocuments(this, arrayListOf(file), "Merge").firstOrNull()
            ?: return ""
        if (Build.VERSION.SDK_INT >= 29) {
            path = LocalPdfExporter.getDataPath(this, Uri.parse(path)) ?: return ""
        }
        val model = MediaFileModel.Factory.fromFile(File(path))
        // Only models of file type 1 trigger the repository refresh, the file handling and the
        // reload flags; other types return the path at once.
        if (model.fileType != 1) {
            return path
        }
        DocumentsMediaRepo.Factory.refresh(this)
        FileOperations.handleFile(this, model)
        AppConfig.getInstance().needReload = true
        AppConfig.getInstance().needRefresh = true
        return path
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores fileList back as PathInfo under the key initViews reads first, so a recreated
        // activity rebuilds the same list in the same order.
        val sortedFiles = ArrayList<PathInfo>(
            fileList.size
        )
        fileList.forEach { file ->
            sortedFiles += convertFile(file)
        }
        outState.putParcelableArrayList("path_list", sortedFiles)
    }

    override fun onBackPressed() {
        // The activity closes only inside the dialog's action. "merge_back_show" is logged every
        // time the dialog opens.
        ConfirmDialog(this, DismissAction(5)) {
            AnalyticsTracker.logAction("merge", "merge_back_click_leave")
            super.onBackPressed()
        }.show()

        AnalyticsTracker.logAction("merge", "merge_back_show")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stored before super.onCreate, so it is already set for anything the base onCreate runs.
        savedState = savedInstanceState
        super.onCreate(savedInstanceState)
        permissionHelper2 = ToolsPdfFilesHelper(this)
    }

    override fun onResume() {
        super.onResume()
        // One-shot: the pending show event is logged once and the flag is cleared.
        if (trackPendingShow) {
            trackPendingShow = false
            AnalyticsTracker.logAction("tools_pass", "tools_pass_show_merge")
        }
        if (PermissionUtils.hasStoragePermission(this)) {
            loadingDialog?.dismiss()
            loadingDialog = null
            progressDialog?.dismiss()
            progressDialog = null
            confirmDialog?.dismiss()
            confirmDialog = null
        }
    }


    var permissionHelper2: ToolsPdfFilesHelper? = null


    /** Told of changes in the sort list. */
    interface MergeSortListener

    /**
     * Bridges the rename dialog to this activity: it records the save toggle into useThreeWay and,
     * on confirm, starts the merge.
     */
    class RenameCallback(private val activity: ToolsMergePDFSortActivity) :
        RenameFileDialog.Callback {
        override fun onSaveEnabled(enabled: Boolean) {
            activity.useThreeWay = enabled
        }

        /**
         * The keepOldCache flag is kept in AppSettings and under "pb_pmko" before the merge starts
         * with the chosen name.
         */
        override fun onRenamed(name: String, keepOldCache: Boolean) {
            // Logs the rename with "y" or "n" for keepOldCache.
            MiscDispatcher.logNamedEvent(
                "merge_rename_ok_", if (keepOldCache) "y" else "n", "log", "merge"
            )
            val settings = AppSettings.provider.getInstance(activity)
            settings.keepOldMergeCache = keepOldCache

            val prefs = PrefsManager.factory.getInstance(settings.context)
            PrefsManager.putBoolean2(prefs, "pb_pmko", keepOldCache)

            // The chosen name and flag go to the merge coroutine, which is started in the scope
            // LayoutHelper returns for this activity.
            MergePdfCoroutine(activity, name, keepOldCache).start(LayoutHelper.getLifecycleScope(activity))
        }
    }

    /**
     * Polls storage permission. When access is granted, it relaunches this activity with NEW_TASK
     * and CLEAR_TOP and stops; otherwise it checks again after 500 ms. The message code is not
     * examined, so any message starts a check.
     */
    inner class RestartHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            val context = this@ToolsMergePDFSortActivity
            if (PermissionUtils.hasStoragePermission(context)) {
                val intent = Intent(context, ToolsMergePDFSortActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
                return
            }
            sendEmptyMessageDelayed(123, 500)
        }
    }

    companion object {
        /** The screen's content: the list of the PDFs to merge, in merge order. */
        @JvmStatic
        fun initContent(activity: ToolsMergePDFSortActivity): RecyclerView = activity.findViewById(R.id.rcy_ai_document)
    }
}
