/*
 * Opens one PDF file in a full-screen reader, lets the user draw on its pages, rename, share and
 * compress it, then writes the edits back into the file and records the result in the app's file
 * database. Control runs from the intent extras of start, through readIntentExtras and a
 * storage-permission check on the first onResume, to loadPDFFile and showPDFFileModel.
 * showPDFFileModel opens a ZjPDFCore off the main thread and then posts setupReader, which builds
 * the PDFReaderView and wires the bars and buttons. pdfCore, pdfFile, hasCachedEdits, isSaving,
 * readerMode and the shared DrawCache carry state between drawing, saving and closing. Most bar
 * and button fields stay null until setupReader has run, and saveEdit closes and reopens the core,
 * so a core read before a save has been replaced by the time the save ends.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import ads.BannerListener
import ads.InterstitialAd
import ads.NativeAdLoader
import ads.NativeBannerLoader
import ads.ReaderBannerAd
import appconfig.AnalyticsConfig
import baseui.BaseActivity
import com.airbnb.lottie.LottieAnimationView
import app.compat.PermissionUtils as PermissionResultHelper
import app.fileutil.PrefsManager as Prefs
import common.UniqueTime
import compresstask.CompressTask
import compressui.CompressLevelDialog
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import app.bridge2.ErrorLogger
import dialog.FileErrorDialog
import dialog.SaveChangesDialog
import dialog.ShareUnsavedDialog
import drawing.DrawSettings
import app.analytics.AnalyticsTracker as EventLog
import external.ExternalFileState
import filecopy.CopyCallback
import iap.IapManager
import iaperror.IapException
import iaplistener.IapListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.DrawCache
import lib.zj.pdfeditor.PDFPageView as EditPageView
import lib.zj.pdfeditor.PDFPageAdapter
import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.PageView
import lib.zj.pdfeditor.ZjPDFCore
import loading.LoadingDialog
import logfile.FileLogger
import model.PDFFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.OpenAdManager
import zalrorio.scan.pdf.scanner.free.data.db.PDFFileDatabase
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressLimit
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugSettings
import zalrorio.scan.pdf.scanner.free.view.seekbar.BubbleSeekBar
import permission.AllFilesAccessDialog
import permission.PermissionDeniedDialog
import permission.StoragePermissionDialog
import paywall.SubscribeBaseActivity as ToolLimitPage
import app.base2.BaseAppActivity
import readerlistener.OnModeChangeListener
import readerlistener.OnUnReDoStateListener
import rename.RenameDialog
import app.filedata.AppSettings
import share.sharePdfFiles
import state.HomeRefreshState
import app.analytics.AnalyticsTracker as EventReporter
import storage.FileStorage
import app.analytics.AnalyticsTracker as Tracker
import uibase.CoroutineDialog
import util.AppUtils
import app.compat.FeatureUsage
import app.compat.PermissionUtils as PermissionHelper
import app.compat.setOnClick as setSafeClickListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

open class PDFReaderActivity : BaseActivity(), OnModeChangeListener, OnUnReDoStateListener {

    //<editor-fold desc="Companion">

    companion object {

        /**
         * Picks the activity class from fromThirdExport. That flag is not put in the intent;
         * closeActivity and onResume find it again by checking for the
         * PDFReaderFromThirdExportActivity subclass. Every other flag goes under its own extra
         * key, which the reader reads back later.
         */
        fun start(
            activity: Activity,
            fragment: PDFFilesFragment?,
            path: String?,
            requestCode: Int,
            showFullAd: Boolean = false,
            fromOtherApp: Boolean = false,
            editOnly: Boolean = false,
            openError: Boolean = false,
            fromThirdExport: Boolean = false,
            withEdit: Boolean? = false
        ) {
            val intent =
                if (fromThirdExport) Intent(activity, PDFReaderFromThirdExportActivity::class.java)
                else Intent(activity, PDFReaderActivity::class.java)
            // With a null path no "pdf_path" extra is set, so readIntentExtras leaves pdfFile null
            // and loadPDFFile falls through to the other-app copy branch or to the error dialog.
            path?.let { intent.putExtra("pdf_path", it) }
            intent.putExtra("ac", showFullAd)
            intent.putExtra("es_fios", fromOtherApp)
            intent.putExtra("es_ope", editOnly)
            intent.putExtra("es_erf", openError)
            intent.putExtra("es_fiwe", withEdit)
            // With a fragment, the result (the original and final path set in closeActivity) goes
            // to that fragment's onActivityResult instead of the activity's.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, null)
            } else {
                activity.startActivityForResult(intent, requestCode)
            }
        }

        /** Opens the PDF at path for the reader, as the reader does on start. */
        fun openCore(activity: PDFReaderActivity, path: String): ZjPDFCore = activity.openPDFCore(path)

        /** Shows the document in the reader. */
        fun openDocument(activity: PDFReaderActivity, document: PDFFileModel) = activity.showPDFFileModel(document)

        /** [start] for a file handed over by another app (an attached file the app imported). */
        fun open(
            activity: Activity,
            fragment: PDFFilesFragment?,
            path: String?,
            requestCode: Int,
            isAttachedFileImport: Boolean,
            withEdit: Boolean?
        ) = start(activity, fragment, path, requestCode, fromOtherApp = isAttachedFileImport, withEdit = withEdit)

        /** Answers [callback] whether the reader's edits wait to be saved. */
        @Suppress("UNCHECKED_CAST")
        fun invokeCallback(callback: Function1<*, *>, activity: PDFReaderActivity) {
            (callback as (Boolean) -> Unit)(activity.hasUnsavedEdits)
        }
    }

    /** [invokeCallback] run as a job on the reader's scope. */
    class CallbackJob(val activity: PDFReaderActivity, val callback: Function1<*, *>) :
        suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
        /**
         * The scope is ignored. The callback gets the value of hasUnsavedEdits at the moment the
         * job runs, not when it was created.
         */
        override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = invokeCallback(callback, activity)
    }

    //</editor-fold>

    /** The reader that a convert sheet belongs to; the sheet hides its [maskView] when it closes. */
    class ConvertCallback(val activity: PDFReaderActivity)

    /** The dimming view shown behind a bottom sheet while it is up, if one is set. */
    var maskView: View? = null

    /** The convert sheet of this reader, once one is set up. */
    var bottomConvertView: zalrorio.scan.pdf.scanner.free.reader.dialog.BottomConvertView? = null

    /** Opens the reader's tools sheet ([bottomConvertView]). */
    fun showToolsMenu() {
        // Does nothing until a convert sheet has been assigned to bottomConvertView.
        bottomConvertView?.let { zalrorio.scan.pdf.scanner.free.reader.dialog.BottomConvertView.handleClick(it) }
    }

    /** Told when the user closes an export or guide sheet without going on. */
    interface ExportListener {
        fun onCancelClick()

        /** Told when the user goes on from the sheet; nothing to do unless a listener says so. */
        fun onConfirm() {}
    }

    /** Closing the edit guide sheet lets the reader go of it. */
    class EditGuideListener(val activity: PDFReaderActivity) : ExportListener {
        override fun onCancelClick() {
            // Only the reference is cleared here. The sheet itself handles its own closing.
            activity.editGuideDialog = null
        }
    }

    /** The edit guide sheet while it is up. */
    var editGuideDialog: app.dialog7.ExportProgressDialog? = null

    /**
     * Created only by the 200 ms delayed post in loadPDFFile, and only if loading is still running
     * then. It is dismissed by the success and error posts.
     */
    var loadingDialog: android.app.Dialog? = null
    /**
     * Opened on a background coroutine in showPDFFileModel, closed and replaced in saveEdit, and
     * destroyed in onDestroy. It is null before loading finishes and during the reopen step of a
     * save.
     */
    var pdfCore: ZjPDFCore? = null
    var readerView: PDFReaderView? = null
    /**
     * Becomes true once the delayed loading dialog has appeared. The later success and error posts
     * then wait 200 ms instead of 0.
     */
    var isLoadingShown: Boolean = false
    /**
     * Raised at the start of loadPDFFile and lowered by every success or error path. While it is
     * true, onBackPressed ignores the back key and the delayed post may still show the loading
     * dialog.
     */
    var isLoading: Boolean = false
    private val scrollHandle: PDFScrollHandle? by lazy { this.findViewById<PDFScrollHandle>(R.id.pdf_scroll_handle) }
    private val flContainer by lazy { this.findViewById<ViewGroup>(R.id.fl_container) }
    private val tvDocumentName by lazy { this.findViewById<TextView>(R.id.tv_document_name) }
    private val tvDocumentDate by lazy { this.findViewById<TextView>(R.id.tv_document_date) }

    /** The bar at the bottom that offers to make this app the default PDF reader. */
    fun bottomTipView(): View = findViewById(R.id.ll_default_reader_tip)

    /** The document name shown in the title bar. */
    fun titleView(): TextView = tvDocumentName
    private val tvPageIndex by lazy { this.findViewById<View>(R.id.tv_page_index) }
    private val ivClose by lazy { this.findViewById<View>(R.id.iv_close) }
    private val btnRenamePdf by lazy { this.findViewById<View>(R.id.btn_rename_pdf) }
    private val btnSharePdf by lazy { this.findViewById<View>(R.id.btn_share_pdf) }
    private val ivDivider by lazy { this.findViewById<View>(R.id.iv_divider) }
    private val llBottomAdLayout by lazy { this.findViewById<LinearLayout>(R.id.ll_bottom_ad_layout) }
    private val ivCompressTip by lazy { this.findViewById<View>(R.id.iv_compress_tip) }
    /** The compress button's badge, for the click handler (ClickAction) that hides it. */
    val compressBadge: Lazy<View> get() = lazyOf(ivCompressTip)
    var pdfFile: PDFFileModel? = null

    /** The open document's file, or null while none is open. */
    val currentFile: File?
        get() = pdfFile?.filePath?.takeIf { it.isNotEmpty() }?.let { File(it) }

    /** The open document, under the name the reader's helpers use. */
    var core: ZjPDFCore?
        get() = pdfCore
        set(value) {
            pdfCore = value
        }

    /** The reader view, under the names the reader's helpers use. */
    val pdfView: PDFReaderView?
        get() = readerView
    val pdfReaderView: PDFReaderView?
        get() = readerView

    /** Run once the next edit has been saved (set when the tools pass starts the edit). */
    var editDoneAction: Runnable? = null

    /** The text style bar and the undo/redo bar shown while text is edited. */
    val textEditManager: zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditManagerView?
        get() = findViewById(R.id.pdf_text_edit_manager)
    val textEditUndoRedo: zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditUndoRedoView?
        get() = findViewById(R.id.pdf_text_edit_undo_redo)

    /** Shows or hides the font size panel of the text style bar. */
    fun showEditPanel(show: Boolean) {
        textEditManager?.fontSizePanel?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Hides (false) the copy menu over the pages' text selections; it shows itself on a selection. */
    fun showSelectionMenu(show: Boolean) {
        if (show) return
        // Only PDFPageView children have a copy popup. Other child views are skipped.
        readerView?.childViews?.values?.forEach { (it as? PDFPageView)?.copyPopup?.dismiss() }
    }
    var deferredTask: Runnable? = null
    /**
     * Stays true after an onResume that returned early to wait for permission, so the next
     * onResume, for example after coming back from settings, runs the check and load again.
     */
    private var isFirstResume = true

    // Hides the bottom bars once scrolling has settled
    val hideBarsRunnable: Runnable = Runnable {
        // The edit bar is removed from layout, while the operate bar only turns invisible and
        // keeps its space. onModeChanged and updateBars cancel this runnable through isHidingBars
        // before showing the bars again.
        bottomEditRoot?.visibility = View.GONE
        bottomOperateLayout?.visibility = View.INVISIBLE
        isHidingBars = false
    }

    override fun getLayoutId() = R.layout.activity_pdf_reader

    /**
     * The purchase listener added here is removed in onDestroy. Both calls must stay paired, or
     * the IapManager singleton keeps a reference to a destroyed activity.
     */
    override fun readIntentExtras() {
        IapManager.getInstance(this).addListener(iapListener)

        // Only the path is turned into a model here. The file is not opened until loadPDFFile runs
        // from onResume.
        if (intent.hasExtra("pdf_path")) {
            intent.getStringExtra("pdf_path")?.let {
                pdfFile = PDFFileModel.fromFile(File(it))
            }
        }
        if (intent.hasExtra("es_ope")) {
            isEditOnlyOpen = intent.getBooleanExtra("es_ope", false)
        }
    }

    @SuppressLint("")
    override fun initAds() {
        // Routing close through onBackPressed makes the close button follow the same loading,
        // saving, draw-mode and unsaved-edits checks as the back key.
        ivClose.setSafeClickListener { onBackPressed() }

        // The listener only toggles the bottom layout. A failed load hides the layout, and a
        // successful load shows it and logs the banner event.
        ReaderBannerAd.getInstance(this).setBannerListener(object : BannerListener() {
            override fun onFailed() {
                llBottomAdLayout.visibility = View.GONE
            }

            override fun onLoaded(success: Boolean) {
                if (success) {
                    llBottomAdLayout.visibility = View.VISIBLE
                    EventLog.log("ad_banner", "ad_banner_show_pdffile")
                }
            }
        })
        ReaderBannerAd.getInstance(this)
        Tracker.log("", "")
        val remoteConfig = RemoteConfig.getInstance()
        // The banner is shown only if remote config does not disable it, enough time has passed
        // since the integer resource value, and bannerSwitch is not "0". For example, a resource
        // value of 1000 with the current minute count at 1500 gives 500, which is below 720, so
        // there is no banner.
        val showBottomAd = if (!remoteConfig.isBannerDisabled(this)) {
            Tracker.log("", "")
            // If reading the resource throws, the error is reported and the time condition counts
            // as passed, leaving the decision to bannerSwitch.
            val buildTimeExpired = try {
                val buildTime = this.resources.getInteger(R.integer.flutter_need_build_time)
                System.currentTimeMillis() / 60000 - buildTime >= 720L
            } catch (e: Exception) {
                ErrorLogger.report("", e)
                true
            }
            if (buildTimeExpired) {
                remoteConfig.bannerSwitch != "0"
            } else {
                false
            }
        } else {
            false
        }
        if (showBottomAd) {
            ReaderBannerAd.getInstance(this).showBanner(
                this,
                llBottomAdLayout
            )
            llBottomAdLayout.visibility = View.VISIBLE
        }
        // full ad
        if (InterstitialAd.isReady(this, false) &&
            RemoteConfig.getInstance().isFullAdEnabled(this) &&
            !intent.getBooleanExtra("ac", false)
        ) {
            InterstitialAd.show(this)
            EventLog.log("fullad", "fullad_show_pdffile")
        }
    }

    /**
     * Inside draw mode this gives "doodle_Y" as soon as the cache can undo or redo, and "doodle_N"
     * while nothing has been drawn. Outside draw mode it gives an empty tag.
     */
    override fun getFunnelTag(): String =
        if (isDrawMode) {
            if (!DrawCache.checkUndo() && !DrawCache.checkRedo()) "doodle_N" else "doodle_Y"
        } else
            ""

    /**
     * Ignored until setupReader has created the bars. Only reasons 1 and 2 act: the scroll
     * handle's touch listener calls this with (1, 2), which shows both bars.
     */
    override fun onModeChanged(mode: Int, reason: Int) {
        if (bottomEditRoot == null) return
        // Mode 0 or 2 schedules a hide after 100 ms. Any other mode shows the bars at once and
        // cancels a hide still pending. For example, (1, 2) shows the bars and (2, 1) schedules
        // the hide.
        if (reason == 1 || reason == 2) {
            if (mode != 0 && mode != 2) {
                if (isHidingBars) {
                    isHidingBars = false
                    mainHandler.removeCallbacks(hideBarsRunnable)
                }
                bottomEditRoot?.visibility = View.VISIBLE
                bottomOperateLayout?.visibility = View.VISIBLE
            } else {
                // The bars stay up while there is no focused page or while that page is being
                // edited. isHidingBars stops a second post while one is pending.
                val pageView = readerView?.focusView as PageView?
                if (!isHidingBars && (pageView != null && pageView.isEditing() == false)) {
                    isHidingBars = true
                    mainHandler.postDelayed(hideBarsRunnable, 100L)
                }
            }
        }
    }

    /**
     * Only the edit button sets readerMode 3 together with drawTool 2, so undo and redo updates
     * from the view count only while drawing. Note that updateRedoUndo takes redo first.
     */
    override fun onUnReDoStateChanged(canUndo: Boolean, canRedo: Boolean) {
        if (readerMode == 3 && drawTool == 2) {
            updateRedoUndo(canRedo, canUndo)
        }
    }

    private var isEditOnlyOpen: Boolean = false
    /**
     * When the reopened core in saveEdit needs a password and this is not empty, it is used to
     * authenticate again.
     */
    var password = ""
    /**
     * setupReader fills it with the document's own name, and the rename dialog replaces it.
     * saveEdit renames the file only when this differs from pdfFile's current name.
     */
    private var pendingFileName: String? = null

    /** The name the document will be saved under, as renamed in this session. */
    val renamedFileName: String?
        get() = pendingFileName

    /** Entering rename mode ends any text editing first, as the rename button does. */
    fun setRenameMode(renaming: Boolean) {
        // Passing false does nothing. Leaving rename mode keeps the pages as they are.
        if (renaming) finishEditingViews()
    }
    private var bottomOperateLayout: View? = null
    private var bottomEditRoot: LinearLayout? = null
    private var editButton: View? = null
    private var saveButton: View? = null
    private var saveLayout: View? = null
    private var saveAnim: LottieAnimationView? = null
    private var editBackButton: AppCompatImageView? = null
    private var redoUndoLayout: View? = null
    private var undoButton: AppCompatImageView? = null
    private var redoButton: AppCompatImageView? = null
    private var editOkButton: AppCompatTextView? = null
    private var colorScrollView: HorizontalScrollView? = null
    private var paintSeekBar: BubbleSeekBar? = null
    private var sizeTextView: TextView? = null
    private var paintSizeContainer: ViewGroup? = null
    private var paintSizeView: View? = null
    private var saveDoneAnim: LottieAnimationView? = null
    private var saveChangesDialog: SaveChangesDialog? = null
    private var shareUnsavedDialog: ShareUnsavedDialog? = null
    /**
     * quitDrawMode sets 1, clearEdits sets 2, and the edit button sets 3.
     */
    private var readerMode = 1
    /**
     * Only the edit button changes this, to 2, which is the value onUnReDoStateChanged requires.
     */
    private var drawTool = 1
    /**
     * Filled in setupReader. selectColor reads it, so selectColor may run only after setupReader.
     */
    private lateinit var colorsMap: HashMap<Int, Pair<Int, Int>>
    /**
     * Replaced in setupReader by the stored pen colour, which defaults to black, so this default
     * only holds before the reader is built.
     */
    private var paintColor = Color.parseColor("#888888")
    private var paintSize = 7
    private var isDrawMode = false
    /**
     * Set by any page operation, a rename, a successful onSaveCache with strokes, or a placed
     * signature. Only a successful saveEdit or onSaveFinished clears it. It drives the Save button
     * and the back and share prompts.
     */
    private var hasCachedEdits = false
    /**
     * Raised synchronously when saveEdit is called and lowered on the main thread when the save
     * ends. While it is true, onBackPressed returns and runPendingTask keeps polling.
     */
    var isSaving = false

    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /** The main-thread handler under the name the save helper posts to. */
    val weakHandler: Handler
        get() = mainHandler
    /**
     * Stops loadPDFFile from running twice within about one second, for example when onResume and
     * onActivityResult both ask to load.
     */
    private var isLoadStarted = false

    private var pendingTask: Runnable? = null

    /**
     * The permission dialogs are kept so that repeated onResume calls reuse one instance rather
     * than stacking new ones. They are cleared once permission is present.
     */
    private var allFilesAccessDialog: AllFilesAccessDialog? = null
    private var storagePermissionDialog: StoragePermissionDialog? = null
    private var permissionSettingDialog: PermissionDeniedDialog? = null
    /**
     * True while hideBarsRunnable is posted and has not yet run.
     */
    private var isHidingBars = false

    /**
     * In right-to-left locales setupReader swaps which layout id each of these points to.
     */
    private var pageNumText: AppCompatTextView? = null
    private var pageCountText: AppCompatTextView? = null

    // Reopens this page once the storage permission has been granted in the settings screen
    private val permissionHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The permission is checked again every 500 ms with message 123 until it is granted.
            // onActivityResult stops the loop by removing all messages.
            if (PermissionHelper.hasStoragePermission(this@PDFReaderActivity)) {
                val intent = Intent(this@PDFReaderActivity, PDFReaderActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                this@PDFReaderActivity.startActivity(intent)
            } else {
                sendEmptyMessageDelayed(123, 500L)
            }
        }
    }

    /** The main-thread handler the reader's helpers post to; a message asks again for the storage permission. */
    val uiHandler: Handler
        get() = permissionHandler

    /** Whether the file came from another app (the "es_fios" extra of [start]). */
    val isExternalFile: Boolean
        get() = intent.getBooleanExtra("es_fios", false)

    /** The name the file is to take, under the name the rename helper sets it by. */
    var newFileName: String?
        get() = pendingFileName
        set(value) {
            pendingFileName = value
        }

    /** Whether the screen is going away, so no more work is started for it. */
    val isClosing: Boolean
        get() = isFinishing || isDestroyed

    /** The open file as a media entry, for the helpers that rename, share and set it as default. */
    var fileModel: files.media.MediaFileModel? = null
        get() {
            // Built once from pdfFile's path and then kept until updateFileModel replaces it. An
            // empty or missing path leaves it null, and the next read tries again.
            if (field == null) {
                field = pdfFile?.filePath?.takeIf { it.isNotEmpty() }
                    ?.let { files.media.MediaFileModel.Factory.fromFileBasic(File(it)) }
            }
            return field
        }

    /** Takes [model] as the open file: its path, name and date. */
    fun updateFileModel(model: files.media.MediaFileModel) {
        fileModel = model
        // pdfFile is updated as well, so saveEdit and closeActivity see the new path and name.
        pdfFile?.updatePath(model.filePath)
        pdfFile?.updateName(model.fileName)
        pdfFile?.lastModified = model.modifiedDate
    }

    /** Shows the open file's name and date in the title bar again, after a rename was saved. */
    fun refreshTitle() {
        val model = fileModel ?: return
        tvDocumentName.text = AppUtils.getDisplayName(model.fileName)
        tvDocumentDate.text = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(model.modifiedDate)
    }

    /** The reader's mode (1 reading, 2 viewing, 3 drawing), under the name its helpers use. */
    var mode: Int
        get() = readerMode
        set(value) {
            readerMode = value
        }

    /** Whether edits wait to be saved, under the name the reader's helpers use. */
    var hasUnsavedEdits: Boolean
        get() = hasCachedEdits
        set(value) {
            hasCachedEdits = value
        }

    /** The title bar's name and date views, under the names the save helper writes them by. */
    val docFileNameView: TextView
        get() = tvDocumentName
    val docDateView: Lazy<TextView> = lazy { tvDocumentDate }

    /** The save-changes sheet while it is up. */
    val saveDialog: SaveChangesDialog?
        get() = saveChangesDialog

    /** Leaves draw mode, under the name the closing helper calls. */
    fun resetEditMode() = quitDrawMode()

    /** Opens the PDF at [path], as the reader does on start. */
    fun openCore(path: String): ZjPDFCore? = openPDFCore(path)

    /** Shows [core] in the reader view, on the main thread. */
    fun initReader(core: ZjPDFCore) {
        // setupReader passes false on the first attach. The save path passes true, as this does.
        runOnUiThread { readerView?.setCore(core, true) }
    }

    /** Whether the reader is in draw mode, where the page is being edited. */
    fun isEditing(): Boolean = isDrawMode

    //<editor-fold desc="iap">

    private val iapListener = object : IapListener {
        // A purchase or restore removes the banner views and destroys the banner singleton for
        // this screen. Failed or cancelled purchases change nothing.
        @SuppressLint("NotifyDataSetChanged")
        override fun onPurchased(tag: String) {
            llBottomAdLayout.removeAllViews()
            ReaderBannerAd.getInstance(this@PDFReaderActivity).destroy(this@PDFReaderActivity)
        }

        override fun onRestored() {
            llBottomAdLayout.removeAllViews()
            ReaderBannerAd.getInstance(this@PDFReaderActivity).destroy(this@PDFReaderActivity)
        }

        override fun onFailed(iapException: IapException) {
        }

        override fun onCancelled() {
        }
    }

    //</editor-fold>

    private fun startCompress(dialog: CoroutineDialog, task: CompressTask) {
        // Runs inside the compress dialog's own coroutine scope on the main dispatcher, so the job
        // belongs to that dialog.
        dialog.launch(Dispatchers.Main) {
            dialog.startCompress(task, this@PDFReaderActivity)
        }
    }

    /**
     * Any Throwable from opening or counting pages becomes a plain Exception("open file failed").
     * Callers therefore only catch Exception, and the original cause is not attached. Counting
     * pages here makes the core parse the document before it is used.
     */
    private fun openPDFCore(path: String?): ZjPDFCore {
        val pdfCore: ZjPDFCore
        try {
            pdfCore = ZjPDFCore(this, path)
            pdfCore.countPages()
        } catch (e: Throwable) {
            throw Exception("open file failed")
        }
        return pdfCore
    }

    /**
     * Runs on the main thread, posted from showPDFFileModel after the core has opened. It builds
     * the reader view and then looks up and wires all bottom bar views, so onModeChanged and the
     * draw controls do nothing before this has run.
     */
    fun setupReader(document: PDFFileModel) {
        if (!isEditOnlyMode()) {
            EventLog.log("files_readpage", "read_show")
            EventLog.log("files_readpage", "read_rename_show")
        }
        ivClose.visibility = View.VISIBLE
        ivDivider.visibility = View.VISIBLE
        // A new reader view is made on each call and added to flContainer. The adapter and core
        // are attached only when pdfCore is already set.
        val newReaderView = PDFReaderView(this)
        readerView = newReaderView
        newReaderView.setBackgroundColor(Color.parseColor("#E9EBF0"))
        val core = pdfCore
        if (core != null) {
            readerView?.setAdapter(PDFPageAdapter(this, { }, core))
            readerView?.setCore(core, false)
            readerView?.setDisplayedViewIndex(0)
        }
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        flContainer.addView(readerView, -2, -2)
        val dateFormatter = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        // Starting with the document's own name makes a later saveEdit skip renaming unless the
        // rename dialog changed it.
        pendingFileName = document.fileName
        tvDocumentName.text = AppUtils.getDisplayName(document.fileName)
        tvDocumentDate.text = dateFormatter.format(document.lastModified)

        readerView?.scrollHandle = scrollHandle
        scrollHandle?.setupHandle()
        // Returning false lets the handle still receive the touch after the bars have been shown.
        scrollHandle?.setOnTouchListener { _, _ ->
            onModeChanged(1, 2)
            false
        }
        val configuration = resources.configuration
        val isRtl = TextUtils.getLayoutDirectionFromLocale(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0]
            else configuration.locale
        ) == View.LAYOUT_DIRECTION_RTL
        // The two ids are swapped so that, in a right-to-left layout, the current number and the
        // total still read in the right order.
        if (isRtl) {
            pageNumText = findViewById(R.id.tv_page_count)
            pageCountText = findViewById(R.id.tv_page_num)
        } else {
            pageNumText = findViewById(R.id.tv_page_num)
            pageCountText = findViewById(R.id.tv_page_count)
        }
        pageNumText?.setTextAppearance(this, R.style.FontBlackPageIndex)
        // The counter starts at "1" of the total. For example, a 12-page file shows 1 and 12 until
        // the user scrolls.
        if (pdfCore?.countPages() != 0) {
            tvPageIndex.visibility = View.VISIBLE
            pageNumText?.text = "1"
            pageCountText?.text = pdfCore?.countPages().toString()
        }
        // The listener gets a zero-based page, so page 4 shows as "5".
        readerView?.setOnPageScrollListener { page ->
            pageNumText?.text = (page + 1).toString()
        }
        // Any zoom above 1 hides the scroll handle. For example, 1.5 hides it and 1.0 lets it show
        // again.
        readerView?.setZoomChangeListener { scale ->
            scrollHandle?.setForceHide(scale > 1f)
        }
        readerView?.setUnReDoStateListener(this)
        // Any operation on a page counts as an unsaved edit, so the Save button appears and the
        // back and share prompts ask to save.
        readerView?.setOnPageOperateListener {
            hasCachedEdits = true
            saveButton?.visibility = View.VISIBLE
        }
        bottomOperateLayout = findViewById(R.id.ll_bottom_operate_layout)
        bottomOperateLayout?.visibility = View.VISIBLE
        bottomEditRoot = findViewById(R.id.pdf_bottom_edit_root)
        paintSizeContainer = findViewById(R.id.paint_size_container)
        paintSizeView = findViewById(R.id.paint_size)
        editButton = findViewById<View>(R.id.btn_edit_pdf)
        // Entering draw mode cancels a pending bar hide and shows the draw bar. It hides Save
        // until quitDrawMode decides again, hides the scroll handle, stops selecting and deleting
        // page objects, and greys out undo and redo because nothing has been drawn yet.
        editButton?.setSafeClickListener {
            isDrawMode = true
            readerMode = 3
            drawTool = 2
            isHidingBars = false
            mainHandler.removeCallbacks(hideBarsRunnable)
            bottomEditRoot?.visibility = View.VISIBLE
            saveButton?.visibility = View.GONE
            scrollHandle?.setForceHide(true)
            DrawSettings.Pen.color = paintColor
            readerView?.setCanSelectDelete(false)
            readerView?.setMode(PDFReaderView.Mode.Drawing)
            updateRedoUndo(false, false)
        }
        saveAnim = findViewById(R.id.save_anim)
        saveAnim?.setAnimation("loading_save.json")
        saveAnim?.visibility = View.GONE
        saveButton = findViewById(R.id.btn_save_pdf)
        saveButton?.visibility = View.GONE
        saveLayout = findViewById(R.id.ll_save_pdf)
        // Saves with the done animation and runs nothing afterwards.
        saveButton?.setSafeClickListener { saveEdit { } }

        editBackButton = findViewById(R.id.pdf_toolbar_edit_back)
        editBackButton?.setSafeClickListener { onBackPressed() }

        redoUndoLayout = findViewById(R.id.redoUndoLayout)
        undoButton = findViewById(R.id.pdf_toolbar_edit_undo)
        // Undo and redo only act on the view. The new button states come back through
        // onUnReDoStateChanged.
        undoButton?.setOnClickListener {
            readerView?.undoDraw()
        }
        redoButton = findViewById(R.id.pdf_toolbar_edit_redo)
        redoButton?.setOnClickListener {
            readerView?.redoDraw()
        }

        updateRedoUndo(false, false)
        readerView?.setCanSelectDelete(true)
        editOkButton = findViewById(R.id.pdf_toolbar_edit_ok)
        // Whatever onSaveCache reports, the strokes are cleared from the cache and pages
        // afterwards and draw mode ends. When saveCache succeeds, the strokes have already been
        // written into the core.
        editOkButton?.setSafeClickListener {
            onSaveCache {
                clearEdits()
                quitDrawMode()
            }
        }

        saveDoneAnim = findViewById(R.id.save_anim_done)
        saveDoneAnim?.setAnimation("loading_unlock.json")
        saveDoneAnim?.visibility = View.GONE

        colorScrollView = findViewById(R.id.pdf_bottom_draw_p_color)
        val choosePenSizeLayout = findViewById<LinearLayout>(R.id.rl_paint_xp)
        paintSeekBar = findViewById(R.id.paint_seekBar)
        sizeTextView = findViewById(R.id.sizeTv)
        // Keys are the swatch view ids. Each pair holds the id of that swatch's check mark and its
        // colour.
        colorsMap = HashMap<Int, Pair<Int, Int>>(8).apply {
            put(R.id.color_1, Pair(R.id.choose_color_iv1, Color.parseColor("#000000")))
            put(R.id.color_2, Pair(R.id.choose_color_iv2, Color.parseColor("#444444")))
            put(R.id.color_3, Pair(R.id.choose_color_iv3, Color.parseColor("#888888")))
            put(R.id.color_4, Pair(R.id.choose_color_iv4, Color.parseColor("#CCCCCC")))
            put(R.id.color_5, Pair(R.id.choose_color_iv5, Color.parseColor("#F90200")))
            put(R.id.color_6, Pair(R.id.choose_color_iv6, Color.parseColor("#00F402")))
            put(R.id.color_7, Pair(R.id.choose_color_iv7, Color.parseColor("#1F20FB")))
            put(R.id.color_8, Pair(R.id.choose_color_iv8, Color.parseColor("#FF00AA")))
        }
        // All swatch clicks go through selectColor, which moves the check mark and stores the
        // colour.
        for (entry in colorsMap.entries) {
            findViewById<View>(entry.key).setOnClickListener {
                selectColor(entry.key)
            }
        }
        // The pen colour is cached on AppSettings after the first read from the "pi_pdc"
        // preference, which defaults to black.
        val colorSettings = AppSettings.getInstance(this)
        if (colorSettings.reservedInt9 == null) {
            colorSettings.reservedInt9 = Prefs.getInstance(colorSettings.context).prefs.getInt("pi_pdc", Color.parseColor("#000000"))
        }
        paintColor = colorSettings.reservedInt9!!
        paintSeekBar?.visibility = View.VISIBLE
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.cm_dp_46)
        // The preview dot's side is the dimension in pixels times progress / 100, using integer
        // division. For example, 138 px at progress 20 gives 27 px. The value is also stored in
        // settings and the "pi_pds" preference.
        paintSeekBar?.setSeekBarChangeListener { progress ->
            sizeTextView?.text = progress.toString()
            paintSizeView?.layoutParams?.let { params ->
                val size = dimensionPixelSize * progress / 100
                params.width = size
                params.height = size
                paintSizeView?.layoutParams = params
            }
            val penSettings = AppSettings.getInstance(this)
            penSettings.reservedInt8 = progress
            Prefs.getInstance(penSettings.context).putInt("pi_pds", progress, false)
        }
        // Read after the listener is set, so setProgress below may run the listener with the
        // stored size. The default size is 20.
        val sizeSettings = AppSettings.getInstance(this)
        if (sizeSettings.reservedInt8 == null) {
            sizeSettings.reservedInt8 = Prefs.getInstance(sizeSettings.context).prefs.getInt("pi_pds", 20)
        }
        val lastSelectProgress = sizeSettings.reservedInt8!!
        paintSeekBar?.setProgress(lastSelectProgress)
        // The click is posted so that draw mode starts only after the reader view has been
        // attached and laid out.
        if (isEditOnlyOpen) {
            readerView?.post {
                editButton?.performClick()
            }
        }
    }

    /** The task left to run once a save has finished, under the name the save prompt reads it by. */
    val pendingAction: Runnable?
        get() = pendingTask

    /** [saveEdit] under the name the save prompt calls it by. */
    fun handleSave(showDoneAnim: Boolean, onSaved: () -> Unit) = saveEdit(showDoneAnim, onSaved)

    /** [onSaveCache] under the name the doodle OK button calls it by. */
    fun checkAndRun(callback: (Boolean) -> Unit) = onSaveCache(callback)

    /**
     * While a save runs, this checks again every 100 ms. The task then runs at most once and is
     * cleared.
     */
    fun runPendingTask() {
        if (isSaving) {
            mainHandler.postDelayed({ runPendingTask() }, 100L)
        } else {
            pendingTask?.run()
            pendingTask = null
        }
    }

    /**
     * Releasing the core and the banner, removing the purchase listener, and clearing the native
     * ad callbacks all happen before super.onDestroy.
     */
    override fun onDestroy() {
        if (pdfCore != null) {
            // The core is destroyed on a GlobalScope coroutine, so the release can finish after
            // the activity is gone. pdfFile is cleared only once that release has run.
            GlobalScope.launch {
                pdfCore?.onDestroy()
                pdfCore = null
                pdfFile = null
            }
        } else {
            pdfFile = null
        }
        // Pairs with the addListener call in readIntentExtras.
        IapManager.getInstance(this).removeListener(iapListener)
        ReaderBannerAd.getInstance(this).destroy(this)
        Tracker.log("", "")
        NativeAdLoader.getInstance(this).callbacks.clear()
        NativeBannerLoader.getInstance(this).callbacks.clear()
        super.onDestroy()
    }

    /**
     * Every result stops the permission polling in permissionHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        permissionHandler.removeCallbacksAndMessages(null)
        // Both permission screens (1045 and 1046) end the same way: the screen finishes if the
        // permission is still missing, and loads the file otherwise.
        if (requestCode == 1045 || requestCode == 1046) {
            if (!PermissionHelper.hasStoragePermission(this)) {
                finish()
            } else {
                loadPDFFile()
            }
        }
    }

    /**
     * Only request 1045 is handled. If permission was granted the file loads. If the system still
     * allows a rationale, the explain dialog appears; otherwise the go-to-settings dialog does.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1045) {
            if (PermissionResultHelper.isAllGranted(this, permissions, grantResults)) {
                loadPDFFile()
            } else if (PermissionResultHelper.shouldShowRationale(this, PermissionResultHelper.storagePermissions())) {
                showStoragePermissionDialog()
            } else {
                showPermissionSettingDialog()
            }
        }
    }

    /**
     * The first resume decides whether the file can be loaded now or must wait for storage
     * permission. Only a resume that reaches loadPDFFile, or that skips the check, turns off
     * isFirstResume.
     */
    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            var waitForPermission = true
            val hasPath = pdfFile?.filePath?.isNotEmpty() == true
            val fileStorage = FileStorage.getInstance(this)
            val selfStoragePath = fileStorage.getSelfStorageDir(this).absolutePath
            // A path inside the app's own storage counts as readable only if the file exists and
            // can be read. A missing file there still goes through the permission check.
            val canReadFromSelfStorage = if (hasPath && pdfFile?.filePath?.startsWith(selfStoragePath) == true) {
                val file = File(pdfFile?.filePath!!)
                file.exists() && file.canRead()
            } else {
                false
            }
            val innerPDFFilePath = fileStorage.getInnerPdfDir(this).absolutePath
            // Files outside the app's own folders need the storage permission first
            if (hasPath && !canReadFromSelfStorage &&
                pdfFile?.filePath?.let { !it.startsWith(innerPDFFilePath) } == true
            ) {
                // For the third-export subclass on Android 10 or later, the permission step is
                // skipped and the file loads at once.
                if (!(this is PDFReaderFromThirdExportActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    // On systems that use all-files access, a settings dialog is shown. Otherwise
                    // the runtime storage permission is requested.
                    if (PermissionHelper.useAllFilesPermission()) {
                        if (!PermissionHelper.hasStoragePermission(this)) {
                            if (allFilesAccessDialog == null) {
                                allFilesAccessDialog = AllFilesAccessDialog.create(this, object : AllFilesAccessDialog.Listener {
                                    override fun onGoSettings() {
                                        // The settings screen is started for result 1046. The
                                        // polling that starts after 1 s restarts the reader once
                                        // access is granted.
                                        startActivityForResult(PermissionHelper.buildAllFilesIntent() ?: PermissionHelper.buildSettingsIntent(this@PDFReaderActivity), 1046)
                                        OpenAdManager.getInstance(this@PDFReaderActivity).enableOnResume = false
                                        permissionHandler.sendEmptyMessageDelayed(123, 1000L)
                                    }

                                    override fun onCancel() {
                                        finish()
                                    }
                                })
                            }
                            // A dialog kept from an earlier resume is shown again only if it is
                            // not already showing.
                            if (allFilesAccessDialog?.isShowing != true) {
                                allFilesAccessDialog?.show()
                            }
                            EventLog.log("files_pms", "filepms_show_a")
                        } else {
                            if (allFilesAccessDialog?.isShowing == true) {
                                allFilesAccessDialog?.dismiss()
                            }
                            allFilesAccessDialog = null
                            waitForPermission = false
                        }
                    } else if (!PermissionHelper.hasStoragePermission(this)) {
                        EventLog.log("pms", "pms_gallery")
                        // A return value of 2 shows the explain dialog and 3 shows the settings
                        // dialog. Any other value leaves the reply to onRequestPermissionsResult.
                        when (PermissionHelper.requestStoragePermission(this, 1045, true)) {
                            2 -> showStoragePermissionDialog()
                            3 -> showPermissionSettingDialog()
                            else -> {
                            }
                        }
                    } else {
                        // Permission is present, so any permission dialog left showing is closed
                        // and dropped before loading.
                        if (storagePermissionDialog?.isShowing == true) {
                            storagePermissionDialog?.dismiss()
                        }
                        if (permissionSettingDialog?.isShowing == true) {
                            permissionSettingDialog?.dismiss()
                        }
                        storagePermissionDialog = null
                        permissionSettingDialog = null
                        waitForPermission = false
                    }
                } else {
                    waitForPermission = false
                }
                // Returning here skips startAlerts and keeps isFirstResume true, so the next
                // onResume checks again.
                if (waitForPermission) {
                    return
                }
            }
            loadPDFFile()
        }
        // startAlerts and stopAlerts pair with onResume and onPause.
        pdfCore?.startAlerts()
        isFirstResume = false
    }

    override fun onPause() {
        super.onPause()
        pdfCore?.stopAlerts()
    }

    /**
     * Only the file path is kept across recreation. Drawings and a pending rename are not saved
     * here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pdfFile?.let {
            outState.putString("rs_tpp", it.filePath)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        try {
            // A missing or empty stored path leaves pdfFile as readIntentExtras set it. Errors are
            // reported, not thrown.
            if (savedInstanceState.containsKey("rs_tpp")) {
                val path = savedInstanceState.getString("rs_tpp")
                if (path != null && path.isNotEmpty()) {
                    pdfFile = PDFFileModel.fromFile(File(path))
                }
            }
        } catch (e: Exception) {
            ErrorLogger.report("osisaffg", e)
        }
    }

    /**
     * Reloads whatever pdfFile currently holds, subject to the one-second guard in loadPDFFile.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadPDFFile()
    }

    /**
     * The checks run in order: nothing happens while loading or saving, draw mode is left without
     * closing, unsaved edits ask first, and otherwise the screen closes.
     */
    override fun onBackPressed() {
        if (isLoading) {
            return
        }

        if (isSaving) {
            return
        }

        // In draw mode the back key only leaves drawing, asking about strokes first. A second back
        // press then handles the file-level edits.
        if (isDrawMode) {
            onSaveRequest()
        } else if (hasCachedEdits) {
            showSaveChangesDialog(SaveChangesDialog.Listener { save ->
                if (save) {
                    saveEdit {
                        clearEdits()
                        closeActivity()
                    }
                } else {
                    clearEdits()
                    closeActivity()
                }
            })
        } else {
            clearEdits()
            closeActivity()
        }
    }

    /** Starts [intent] and runs [onOk] only when it comes back with RESULT_OK. */
    private fun launchForResult(intent: Intent, onOk: () -> Unit) {
        // Only one callback is kept, so a second launch before the first returns replaces the
        // first callback.
        resultCallback = BaseAppActivity.ActivityResultCallback { if (it.resultCode == RESULT_OK) onOk() }
        resultLauncher.launch(intent)
    }

    /**
     * Opens the ToolLimitPage screen for the "compress" tool. action runs only if that screen
     * returns RESULT_OK.
     */
    fun compressPdf(action: () -> Unit) {
        launchForResult(
            ToolLimitPage.createIntent(
                this,
                103,
                "compress",
                false
            )
        ) {
            action()
        }
    }

    /**
     * With strokes drawn, the user is asked. Either answer clears the strokes and leaves draw
     * mode, but only "save" writes them into the core first through onSaveCache.
     */
    private fun onSaveRequest() {
        if (hasUnsavedDrawing()) {
            showSaveChangesDialog(SaveChangesDialog.Listener { save ->
                if (save) {
                    onSaveCache {
                        clearEdits()
                        readerView?.setCanSelectDelete(true)
                        quitDrawMode()
                    }
                } else {
                    clearEdits()
                    readerView?.setCanSelectDelete(true)
                    quitDrawMode()
                }
            })
        } else {
            clearEdits()
            readerView?.setCanSelectDelete(true)
            quitDrawMode()
        }
    }

    /**
     * Page drawings are cleared before DrawCache.HM, because the loop uses the cache's keys to
     * find the pages that have strokes.
     */
    fun clearEdits() {
        readerView?.run {
            if (selectedObject != null) {
                selectedObject = null
            }
        }
        // getPageView with false is asked for each key that has cached strokes. Pages that are not
        // a PDFPageView are skipped.
        for (key in DrawCache.HM.keys) {
            (readerView?.getPageView(key, false) as PDFPageView?)?.clearDrawing()
        }
        DrawCache.HM.clear()
        DrawCache.undoList.clear()
        DrawCache.reset()

        // Mode 2 and the Viewing mode are set together. Exceptions from the view are printed and
        // do not stop the caller.
        readerMode = 2
        try {
            readerView?.setMode(PDFReaderView.Mode.Viewing)
            readerView?.refresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing once the screen is finishing or destroyed, so a second call from a prompt or a
     * save callback cannot start another screen.
     */
    fun closeActivity() {
        if (!isDestroyed && !isFinishing) {
            AppUtils.lastToast?.cancel()
            // The third-export subclass always returns to MainActivity on a cleared task and never
            // shows the interstitial.
            val fromThirdExport = this is PDFReaderFromThirdExportActivity
            if (fromThirdExport) {
                val mainIntent = Intent(this, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                mainIntent.putExtra("ri_st", 1)
                mainIntent.putExtra("rb_isfi", false)
                mainIntent.putExtra("", false)
                mainIntent.putExtra("rb_isstca", false)
                startActivity(mainIntent)
            }
            if (!fromThirdExport) {
                // When the interstitial shows, the result is set the same way as below and the
                // screen finishes at once.
                if (InterstitialAd.isReady(this, false) && RemoteConfig.getInstance().isFullAdEnabled(this)) {
                    InterstitialAd.show(this)
                    pdfFile?.let {
                        val resultIntent = Intent()
                        resultIntent.putExtra("ori_path", intent.getStringExtra("pdf_path"))
                        resultIntent.putExtra("pdf_path", it.filePath)
                        setResult(RESULT_OK, resultIntent)
                    }
                    finish()
                    EventLog.log("fullad", "fullad_show_pdffile_quit")
                    return
                }
            }
            // ori_path is the path the reader was started with and pdf_path the current one. For
            // example, after a.pdf is renamed and saved as b.pdf, the caller gets both paths.
            pdfFile?.let {
                val resultIntent = Intent()
                resultIntent.putExtra("ori_path", intent.getStringExtra("pdf_path"))
                resultIntent.putExtra("pdf_path", it.filePath)
                setResult(RESULT_OK, resultIntent)
            }
            finish()
        }
    }

    /** Starts editing the PDF, as the edit button does. */
    fun startPdfEdit() {
        editButton?.performClick()
    }

    open fun isEditOnlyMode(): Boolean {
        return intent.getBooleanExtra("es_ope", false)
    }

    /**
     * All check marks are hidden first, so an id missing from colorsMap leaves none visible and
     * the colour unchanged. A known id shows its mark, animates the bounds for 200 ms and stores
     * the colour in DrawSettings, settings and preferences.
     */
    fun selectColor(viewId: Int) {
        if (colorsMap.isNotEmpty()) {
            val transitionSet = androidx.transition.TransitionSet()
            transitionSet.setDuration(200L)
            transitionSet.addTransition(androidx.transition.ChangeBounds())
            // Pair's fields are platform types, so the null checks only skip entries that have no
            // id or colour.
            for (pair in colorsMap.values) {
                pair.first?.let {
                    findViewById<View>(it).visibility = View.INVISIBLE
                }
            }
            // viewId is a swatch view id, the key used in setupReader.
            val targetValue = colorsMap[viewId]
            if (targetValue?.first != null) {
                findViewById<View>(targetValue.first).visibility = View.VISIBLE
                colorScrollView?.let {
                    androidx.transition.TransitionManager.beginDelayedTransition(it, transitionSet)
                }
                val color = targetValue.second
                if (color != null) {
                    DrawSettings.Pen.color = color
                    val settings = AppSettings.getInstance(this)
                    settings.reservedInt9 = color
                    Prefs.getInstance(settings.context).putInt("pi_pdc", color, false)
                    paintColor = color
                }
            }
        }
    }

    /**
     * Called after clearEdits or with no strokes, so the draw bar can close and the reader goes
     * back to mode 1.
     */
    fun quitDrawMode() {
        isDrawMode = false

        bottomEditRoot?.visibility = View.GONE
        // Save reappears if any edit, from drawing or otherwise, is still unsaved. The view's
        // isEdited follows the same flag.
        if (hasCachedEdits) {
            saveButton?.visibility = View.VISIBLE
            readerView?.isEdited = true
        } else {
            saveButton?.visibility = View.GONE
            readerView?.isEdited = false
        }
        readerMode = 1
        resetPageAcceptMode()
        updateRedoUndo(false, false)
        setOkEnabled(false)

        scrollHandle?.setForceHide(false)
        // The refresh is posted so it runs after the bar visibility changes have been laid out.
        readerView?.post {
            readerView?.refresh()
        }
    }

    /**
     * -1 is passed to the page being shown. Other pages are left as they are.
     */
    private fun resetPageAcceptMode() {
        val view = readerView
        if (view != null) {
            (view.displayedView as EditPageView?)?.setAcceptModeToPageView(-1)
        }
    }

    /**
     * Only active child entries that are edit page views finish their edit and hide the keyboard.
     * This runs before rename, share and any save prompt.
     */
    fun finishEditingViews() {
        val view = readerView
        if (view != null) {
            for ((key, value) in view.childViews) {
                if (key.isActive) {
                    if (value is EditPageView) {
                        value.finishEdit()
                        value.hideInput()
                    }
                }
            }
        }
    }

    /**
     * Redo comes first in the parameters, unlike onUnReDoStateChanged. For example, canRedo false
     * and canUndo true greys out redo, enables undo, shows the layout and enables OK.
     */
    private fun updateRedoUndo(
        canRedo: Boolean,
        canUndo: Boolean
    ) {
        redoButton?.let {
            // The icon is replaced only when the enabled state changes, so repeated calls with the
            // same state leave the button alone.
            if (it.isEnabled != canRedo) {
                it.isEnabled = canRedo
                it.setImageResource(
                    if (canRedo) R.drawable.vector_ic_edit_redo
                    else R.drawable.vector_ic_edit_redo_gray
                )
            }
        }
        undoButton?.let {
            if (it.isEnabled != canUndo) {
                it.isEnabled = canUndo
                it.setImageResource(
                    if (canUndo) R.drawable.vector_ic_edit_undo
                    else R.drawable.vector_ic_edit_undo_gray
                )
            }
        }
        // The undo and redo layout shows if either action is possible.
        val shouldVisible = canRedo || canUndo
        redoUndoLayout?.let {
            if ((it.visibility == View.VISIBLE) != shouldVisible) {
                it.visibility = if (shouldVisible) View.VISIBLE else View.GONE
            }
        }
        // OK also stays enabled while strokes are in the cache that undo or redo alone would not
        // report.
        setOkEnabled(shouldVisible || hasUnsavedDrawing())
    }

    private fun onSaveCache(callback: (Boolean) -> Unit) {
        // With no reader view, the callback gets false at once and nothing is saved.
        if (readerView == null) {
            callback(false)
            return
        }
        launch(Dispatchers.IO) {
            // Runs on the activity's own coroutine scope on IO. The result starts as whether
            // strokes exist and drops to false if saveCache fails.
            var saved = hasUnsavedDrawing()
            try {
                val core = pdfCore
                if (core != null) {
                    if (DrawCache.saveCache(this@PDFReaderActivity, core)) {
                        withContext(Dispatchers.Main) {
                            readerView?.refresh()
                        }
                    } else {
                        saved = false
                    }
                }
                // Only a save that had strokes and succeeded raises the flag. Nothing here lowers
                // it.
                if (saved) {
                    hasCachedEdits = true
                }
            } catch (e: Throwable) {
                ErrorLogger.report("onSaveCache", e)
            } finally {
                withContext(Dispatchers.Main) {
                    // The callback gets hasCachedEdits, not this run's result, so an earlier
                    // rename makes it true even with no strokes. It also runs after an exception.
                    callback(hasCachedEdits)
                }
            }
        }
    }

    /**
     * The drawing counts as unsaved as soon as any page's entry is not empty. An empty cache gives
     * false.
     */
    fun hasUnsavedDrawing(): Boolean {
        for (entry in DrawCache.HM.entries) {
            if (!entry.value.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * A disabled OK button stays visible at 40% opacity.
     */
    private fun setOkEnabled(enabled: Boolean) {
        editOkButton?.isEnabled = enabled
        editOkButton?.alpha = if (enabled) 1.0f else 0.4f
    }

    /**
     * Writes the edits into the PDF file, applies a pending rename and updates the database entry.
     */
    fun saveEdit(
        showDoneAnim: Boolean = true,
        onSaved: () -> Unit
    ) {
        // Set before the coroutine starts, so a back press right after tapping Save is already
        // ignored.
        isSaving = true
        // Holds the path before renaming. A successful rename replaces it, and it then names the
        // database record.
        var finalPDFPath: String? = pdfFile?.filePath
        // Read now, so a rename made while the save runs waits for the next save.
        val newName = pendingFileName
        GlobalScope.launch(Dispatchers.IO) {
            var saved = false
            try {
                // The core writes into the file and is then destroyed, so the file can be renamed
                // and opened again. pdfCore is null until the reopen below.
                if (!TextUtils.isEmpty(pdfFile?.filePath)) {
                    pdfCore?.save(null)
                    pdfCore?.onDestroy()
                    pdfCore = null

                    // An empty new name, or one equal to the current name, skips renaming.
                    if (newName != null && newName.isNotEmpty()) {
                        if (pdfFile?.fileName != newName) {
                            val copyPdf = pdfFile
                            if (copyPdf != null) {
                                val renamed = FileStorage.getInstance(this@PDFReaderActivity)
                                    .renameFile(this@PDFReaderActivity, copyPdf, newName)
                                // If renaming fails, the old path stays in pdfFile and
                                // finalPDFPath.
                                if (renamed != null) {
                                    finalPDFPath = renamed.filePath
                                    pdfFile?.updatePath(renamed.filePath)
                                    pdfFile?.updateName(renamed.fileName)
                                    pdfFile?.lastModified = renamed.lastModified
                                }
                            }
                        }
                    }

                    val path = pdfFile?.filePath
                    // The file is opened again from the possibly new path. If that throws, saved
                    // stays false and the catch reports it, leaving pdfCore null.
                    val core = if (path != null) openPDFCore(path) else null
                    if (core != null) {
                        // A password-protected file is authenticated with the stored password
                        // before the view gets the new core.
                        if (core.needsPassword() && !TextUtils.isEmpty(password)) {
                            core.authenticatePassword(password)
                        }
                        pdfCore = core
                        withContext(Dispatchers.Main) {
                            readerView?.setCore(core, true)
                        }
                    }
                }

                // A new record for the saved file is inserted with a unique time, and then the
                // file list and the home screen are told to refresh.
                val pathCompleted = finalPDFPath
                if (pathCompleted != null) {
                    val doc = PDFFileModel.create(File(pathCompleted))
                    // Keeps modification times strictly increasing
                    var currentTimeMillis = System.currentTimeMillis()
                    // For example, with UniqueTime.last at 1000 and now also 1000, the record gets
                    // 1001. If now is 1005, it gets 1005.
                    if (currentTimeMillis > UniqueTime.last) {
                        UniqueTime.last = currentTimeMillis
                    } else {
                        currentTimeMillis = UniqueTime.last + 1L
                        UniqueTime.last = currentTimeMillis
                    }
                    doc.lastModified = currentTimeMillis
                    pdfFile?.lastModified = currentTimeMillis
                    PDFFileDatabase.getInstance(applicationContext)
                        .pdfFileDao()
                        .insert(doc)
                    val contextHere = applicationContext
                    FileStorage.getInstance(contextHere).refreshFiles(contextHere, false)

                    HomeRefreshState.getInstance().fileEdited = true
                    // Runs once on the IO thread after the record has been written, then is
                    // cleared.
                    editDoneAction?.run()
                    editDoneAction = null
                }
                saved = true
            } catch (e: Throwable) {
                ErrorLogger.report("save_pdf_edit", e)
            } finally {
                // When the screen is already finishing or destroyed, none of the main-thread steps
                // run, including resetting isSaving.
                if (!isFinishing && !isDestroyed) {
                    withContext(Dispatchers.Main) {
                        isSaving = false
                        // A failed save keeps the edits unsaved, so Save stays and onSaved does not run.
                        if (!saved) return@withContext
                        hasCachedEdits = false
                        saveButton?.visibility = View.GONE
                        readerView?.isEdited = false
                        if (showDoneAnim) {
                            saveDoneAnim?.visibility = View.VISIBLE
                            saveDoneAnim?.playAnimation()
                        }
                        onSaved()
                    }
                }
            }
        }
    }

    /** A signature save finished: the signed file is written, so the reader shows the saved state. */
    fun onSaveFinished() {
        // Clears the same state as the success path of saveEdit, without the done animation.
        isSaving = false
        hasCachedEdits = false
        saveButton?.visibility = View.GONE
        readerView?.isEdited = false
    }

    /** [signed] true: a signature was placed, so the document has unsaved edits and Save shows. */
    fun updateSignState(signed: Boolean) {
        // false leaves hasCachedEdits as it is and only refreshes Save from it. For example, a
        // rename made before an exitSignMode keeps Save visible.
        if (signed) hasCachedEdits = true
        saveButton?.visibility = if (hasCachedEdits) View.VISIBLE else View.GONE
        readerView?.isEdited = hasCachedEdits
    }

    /** Set once the "sign used" event was logged on this screen, so it is logged once. */
    var signUsedLogged = false

    /** Whether the reader is placing signatures. */
    private var signing = false

    /** The signatures placed on the document when signing was confirmed. */
    var signaturePaths: List<signature.SignaturePathInfo?> = emptyList()

    /** Whether the reader was opened by a tool to edit one file ([isEditOnlyMode]). */
    fun isToolsPassMode(): Boolean = isEditOnlyMode()

    /**
     * Only the flag is stored. Placing signatures is done by other code that reads it.
     */
    fun setSignMode(enabled: Boolean) {
        signing = enabled
    }

    /** Whether placed signatures wait to be saved. */
    val hasSignChanges: Boolean
        get() = hasCachedEdits

    /** Ends any text edit and runs [saveTask], which writes the signatures into the file. */
    fun applySignatures(saveTask: Runnable) {
        finishEditingViews()
        saveTask.run()
    }

    /** Where the reader was opened from, for event names ("es_opedt", else "pdfread"). */
    fun sourceTag(): String = intent.getStringExtra("es_opedt")?.takeIf { it.isNotEmpty() } ?: "pdfread"

    /** Leaves signing with nothing to save. */
    fun exitSignMode() {
        // Unsaved edits made before signing are kept, since updateSignState(false) never clears
        // the flag.
        setSignMode(false)
        updateSignState(false)
    }

    fun saveSignaturePaths(paths: List<signature.SignaturePathInfo?>) {
        signaturePaths = paths
    }

    /** Shows and hides the page slider's bar, once one is set. */
    var autoHideViewController: AutoHideViewController? = null

    /** Shows the bottom bars, or hides them at once. */
    fun setMenuVisible(visible: Boolean) {
        // false hides the bars at once by running the hide runnable directly.
        if (visible) updateBars(false) else hideBarsRunnable.run()
    }

    /** How the draw tools' OK button confirms; the doodle entry sets [Accept]. */
    enum class ConfirmMode { Accept }

    /** The drawing tool in use; the doodle entry picks [Ink]. */
    enum class ToolType { Ink }

    /**
     * Set by the doodle entry. None of the methods here read it.
     */
    var confirmMode: ConfirmMode? = null
    var toolType: ToolType? = null

    /** Whether the reader is in doodle (draw) mode. */
    var isDoodleMode: Boolean
        get() = isDrawMode
        set(value) {
            isDrawMode = value
        }

    /** The draw bar's undo, redo and OK buttons. */
    val doodleUndoView: View? get() = undoButton
    val doodleRedoView: View? get() = redoButton
    val doodleDoneView: View? get() = editOkButton

    /** The new-feature tip and dot beside the doodle entry, when the screen has them. */
    var newFeatureTip: View? = null
    var newFeatureDotView: View? = null
    fun newFeatureTipView(): View? = newFeatureTip

    /** Shows or hides the draw bar at the bottom; it switches at once, [animate] or not. */
    fun setEditToolbarVisible(visible: Boolean, animate: Boolean) {
        bottomEditRoot?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The file bar at the top (close, name, rename, share, save). */
    val toolbar: View?
        get() = ivClose.parent as? View

    /** Shows or hides the file bar at the top; it switches at once, [animate] or not. */
    fun setReadToolbarVisible(visible: Boolean, animate: Boolean) {
        toolbar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows or hides the read tools at the bottom. */
    fun setBottomMenuVisible(visible: Boolean) {
        bottomOperateLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows or hides the pen colours and size. */
    fun setPaintPanelVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        colorScrollView?.visibility = visibility
        findViewById<View>(R.id.rl_paint_xp)?.visibility = visibility
    }

    /** Sets the undo and redo buttons from what the drawing cache can undo and redo. */
    fun updateUndoRedoState() = updateRedoUndo(DrawCache.checkRedo(), DrawCache.checkUndo())

    /** Shows the loading display after a short delay while a reset or save runs. */
    val loadingHelper = app.crop.LoadingHelper()

    /** Read-page events are not logged while the reader was opened for editing only. */
    fun isEventLoggingDisabled(): Boolean = isEditOnlyMode()

    /**
     * True only while edits wait to be saved and draw mode has not hidden the button.
     */
    fun isSaveButtonShown(): Boolean = saveButton?.visibility == View.VISIBLE

    /** Runs [action] once the reader's pages are laid out (at once when there is no reader view). */
    fun runWhenReady(action: Runnable) {
        // The action is posted to the view's queue, so it runs after pending layout passes. It
        // runs at once only when there is no reader view.
        readerView?.post(action) ?: action.run()
    }

    private var signatureLayer: android.widget.FrameLayout? = null

    /** The layer over the pages that placed signatures are added to; made on first use. */
    fun getSignatureLayer(): android.widget.FrameLayout =
        signatureLayer ?: android.widget.FrameLayout(this).also {
            // Added after the reader view in the same container, so placed signatures draw above
            // the pages.
            flContainer.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            signatureLayer = it
        }

    /** [saved] true: the save is through, so nothing waits to be saved and Save hides. */
    fun updateSaveState(saved: Boolean) = if (saved) onSaveFinished() else updateSignState(false)

    /** Whether the focused page has text or pictures, so that the edit guide may be shown. */
    var canShowEditGuide = false

    /** Told by the page check whether the page has anything to edit. */
    fun onEditableChecked(editable: Boolean) {
        canShowEditGuide = editable
    }

    private fun showSaveChangesDialog(
        listener: SaveChangesDialog.Listener
    ) {
        finishEditingViews()
        // While a prompt is already showing, a second request is dropped together with its
        // listener.
        if (saveChangesDialog?.isShowing == true) {
            return
        }
        val dialog = SaveChangesDialog(this)
        dialog.setupViews()
        saveChangesDialog = dialog
        dialog.setOnDismissListener { }
        val current = saveChangesDialog
        // The listener is called with true for save and false for discard.
        current?.onResult = { save -> listener.onChoose(save) }
        current?.show()
    }

    //<editor-fold desc="permission">

    override fun showStoragePermissionDialog() {
        // The dialog is made once and reused on later calls.
        if (storagePermissionDialog == null) {
            storagePermissionDialog = StoragePermissionDialog.create(
                this,
                object : StoragePermissionDialog.Listener {
                    // The request is repeated with code 1045, so the answer returns to
                    // onRequestPermissionsResult.
                    override fun onAllow() {
                        OpenAdManager.getInstance(this@PDFReaderActivity).enableOnResume = false
                        PermissionHelper.requestStoragePermission(
                            this@PDFReaderActivity,
                            1045,
                            false
                        )
                    }

                    // Denying closes the reader, since the file cannot be read.
                    override fun onDeny() {
                        finish()
                    }
                }
            )
        }
        if (storagePermissionDialog == null || storagePermissionDialog?.isShowing != true) {
            storagePermissionDialog?.show()
        }
    }

    private fun showPermissionSettingDialog() {
        if (permissionSettingDialog == null) {
            permissionSettingDialog = PermissionDeniedDialog.create(
                this,
                object : PermissionDeniedDialog.Listener {
                    // Opens the settings screen for result 1046 and starts the permission polling
                    // 1 s later.
                    override fun onGoSettings() {
                        PermissionHelper.openPermissionSettings(this@PDFReaderActivity, 1046)
                        OpenAdManager.getInstance(this@PDFReaderActivity).enableOnResume = false
                        permissionHandler.sendEmptyMessageDelayed(123, 1000L)
                    }

                    override fun onCancel() {
                        finish()
                    }
                }
            )
        }
        if (permissionSettingDialog == null || permissionSettingDialog?.isShowing != true) {
            permissionSettingDialog?.show()
        }
    }

    //</editor-fold>

    private fun loadPDFFile() {
        // For example, a load at 0 s blocks a second call at 0.5 s, while a call at 1.2 s runs
        // again.
        if (isLoadStarted) {
            return
        }
        // The reset is posted before the flag is raised, so the guard lifts 1 s later even if
        // loading fails.
        mainHandler.postDelayed({ isLoadStarted = false }, 1000L)
        isLoadStarted = true
        // A file already known to be broken ("es_erf") shows the error dialog, and closing it
        // finishes the screen.
        if (intent.getBooleanExtra("es_erf", false)) {
            FileErrorDialog.create(this, object : FileErrorDialog.Listener {
                override fun onClose() {
                    this@PDFReaderActivity.finish()
                }
            }).show()
            return
        }
        isLoading = true
        val delay = 200L
        // Loads that finish within 200 ms never show the loading dialog. Once it has shown,
        // isLoadingShown makes the later posts wait 200 ms.
        mainHandler.postDelayed({
            if (isLoading) {
                loadingDialog = LoadingDialog(this).also { it.show() }
                isLoadingShown = true
            }
        }, 200L)
        // There are three sources: a path already in pdfFile, a file handed over by another app
        // (copied or still copying), or nothing, which ends in the error dialog.
        val document = pdfFile
        if (document != null) {
            showPDFFileModel(document)
        } else if (intent.getBooleanExtra("es_fios", false)) {
            // While the copy still runs, the callback takes over. It imports the file on IO, shows
            // it and clears copiedPath, or shows the error dialog when the copy fails.
            if (ExternalFileState.isCopying) {
                ExternalFileState.copyCallback = object : CopyCallback {
                    override fun onCopied(filePath: String) {
                        pdfFile = PDFFileModel.fromFile(File(filePath))
                        val tempDocBean = pdfFile
                        if (tempDocBean != null) {
                            this@PDFReaderActivity.launch(Dispatchers.IO) {
                                FileStorage.getInstance(this@PDFReaderActivity)
                                    .importFile(this@PDFReaderActivity, tempDocBean)
                                HomeRefreshState.getInstance().fileImported = true
                            }
                            showPDFFileModel(tempDocBean)
                            EventReporter.log(
                                "tpfile_success_",
                                if (AppSettings.getInstance(this@PDFReaderActivity).isNewUser()) "new" else "old",
                                "log",
                                "threeparty_file"
                            )
                            ExternalFileState.copiedPath = ""
                        }
                    }

                    override fun onCopyFailed() {
                        isLoading = false
                        loadingDialog?.dismiss()
                        FileErrorDialog.create(this@PDFReaderActivity, object : FileErrorDialog.Listener {
                            override fun onClose() {
                                this@PDFReaderActivity.finish()
                            }
                        }).show()
                    }
                }
            } else {
                // The copy has already finished, so its path is read directly, imported on IO,
                // shown, and then cleared.
                val tempDocBean = PDFFileModel.fromFile(File(ExternalFileState.copiedPath))
                pdfFile = tempDocBean
                launch(Dispatchers.IO) {
                    FileStorage.getInstance(this@PDFReaderActivity)
                        .importFile(this@PDFReaderActivity, tempDocBean)
                    HomeRefreshState.getInstance().fileImported = true
                }
                showPDFFileModel(tempDocBean)
                EventReporter.log(
                    "tpfile_success_",
                    if (AppSettings.getInstance(this).isNewUser()) "new" else "old",
                    "log",
                    "threeparty_file"
                )
                ExternalFileState.copiedPath = ""
            }
        } else {
            // No loading dialog has appeared yet on this path, so isLoadingShown is normally false
            // and the error shows without delay.
            mainHandler.postDelayed({
                isLoading = false
                loadingDialog?.dismiss()
                FileErrorDialog.create(this, object : FileErrorDialog.Listener {
                    override fun onClose() {
                        this@PDFReaderActivity.finish()
                    }
                }).show()
            }, if (!isLoadingShown) 0L else delay)
        }
    }

    fun showPDFFileModel(document: PDFFileModel) {
        // The core opens on a GlobalScope coroutine. The rename, share and compress buttons below
        // are wired at once on the calling thread, before the open finishes.
        GlobalScope.launch {
            try {
                pdfCore = openPDFCore(document.filePath)
                pdfCore?.countPages()
                // A password-protected file stops loading here and shows the password sheet. The
                // reader is not set up until that sheet goes on.
                if (pdfCore?.needsPassword() == true) {
                    mainHandler.post {
                        isLoading = false
                        loadingDialog?.dismiss()
                        val callback = PasswordAuthCallback(this@PDFReaderActivity, document)
                        callback.sheet = app.dialog6.PasswordDialog(this@PDFReaderActivity, document.fileName, callback).also { it.show() }
                    }
                    return@launch
                }
                // A file with zero pages is treated as a failed open and goes to the error dialog
                // through the catch below.
                if (pdfCore?.countPages() == 0) {
                    throw Exception("open file failed")
                }
                // The reader is built only if the screen is still alive, after the loading dialog
                // has been dismissed.
                if (!isFinishing && !isDestroyed) {
                    mainHandler.postDelayed({
                        isLoading = false
                        loadingDialog?.dismiss()
                        setupReader(document)
                    }, if (isLoadingShown) 200L else 0L)
                }
            } catch (e: Exception) {
                ErrorLogger.report("pralpf", e)
                if (!isFinishing && !isDestroyed) {
                    mainHandler.postDelayed({
                        isLoading = false
                        loadingDialog?.dismiss()
                        FileErrorDialog.create(this@PDFReaderActivity, object : FileErrorDialog.Listener {
                            override fun onClose() {
                                this@PDFReaderActivity.finish()
                            }
                        }).show()
                    }, if (!isLoadingShown) 0L else 200L)
                }
            }
        }
        // The rename dialog works on a copy of the model, so the file itself is only renamed by
        // the next saveEdit.
        btnRenamePdf.setSafeClickListener {
            finishEditingViews()
            val renameModel = PDFFileModel()
            renameModel.id = document.id
            renameModel.lastModified = document.lastModified
            renameModel.fileName = document.fileName
            renameModel.filePath = document.filePath
            renameModel.size = document.size
            renameModel.pageCount = document.pageCount
            val currentName = pendingFileName
            // The dialog starts from the name chosen earlier in this session, if there is one.
            if (currentName != null && currentName.isNotEmpty() && pendingFileName != document.fileName) {
                pendingFileName?.let { renameModel.updateName(it) }
            }
            // The new name is kept for saveEdit, shown in the title and counted as an unsaved
            // edit.
            RenameDialog.create(this, renameModel) { newName ->
                pendingFileName = newName
                tvDocumentName.text = AppUtils.getDisplayName(newName)
                hasCachedEdits = true
                saveButton?.visibility = View.VISIBLE
            }.show()
            if (!isEditOnlyMode()) {
                EventLog.log("files_readpage", "read_rename_click")
            }
        }
        // Clicks within 1000 ms of each other count once.
        btnSharePdf.setSafeClickListener(1000L) {
            if (!isEditOnlyMode()) {
                EventLog.log("files_readpage", "read_share_click")
            }
            // With unsaved edits, the user is asked first. Save writes the file before sharing,
            // and discard shares the file as it is on disk.
            if (hasCachedEdits) {
                val shareAction = {
                    launch(Dispatchers.IO) {
                        sharePdfFiles(arrayListOf(document), this@PDFReaderActivity, 1)
                    }
                    Unit
                }
                finishEditingViews()
                if (shareUnsavedDialog?.isShowing != true) {
                    val shareDialog = ShareUnsavedDialog(this)
                    shareDialog.setupViews()
                    shareUnsavedDialog = shareDialog
                    shareDialog.setOnDismissListener { }
                    val current = shareUnsavedDialog
                    current?.onResult = { save ->
                        if (save) {
                            saveEdit { shareAction() }
                        } else {
                            shareAction()
                        }
                    }
                    current?.show()
                    if (!isEditOnlyMode()) {
                        EventLog.log("files_readpage", "read_notsave_share_show")
                    }
                }
            } else {
                // Without unsaved edits, the tool-use event is logged (only to the file logger in
                // debug builds) and the file is shared at once.
                val list = arrayListOf(document)
                val app = EventLog.application
                if (app != null) {
                    if (AnalyticsConfig.isDebug) {
                        GlobalScope.launch(Dispatchers.IO) {
                            FileLogger.write(app, "Analytics_Event Core Event = tools_use")
                        }
                        io.flutter.view.e_2.b("NO EVENT = tools_use ")
                    } else {
                        Tracker.logFirstLevelEvent("tools_use")
                    }
                }
                launch(Dispatchers.IO) {
                    sharePdfFiles(list, this@PDFReaderActivity, 1)
                }
            }
        }

        // Non-premium users who have not opened compress yet see the badge. Otherwise the debug
        // setting alone decides whether it shows.
        run {
            if (!AppUtils.isPremium(this)) {
                val settings = AppSettings.getInstance(this)
                if (settings.compressTipShownCache == null) {
                    settings.compressTipShownCache = Prefs.getInstance(settings.context).getBoolean("", false)
                }
                val tipShown = settings.compressTipShownCache!!
                if (!tipShown) {
                    ivCompressTip.visibility = View.VISIBLE
                    return@run
                }
            }
            if (!DebugSettings.getInstance(this).alwaysShowCompressTip()) {
                ivCompressTip.visibility = View.GONE
            } else {
                ivCompressTip.visibility = View.VISIBLE
            }
        }
        // The first click marks the badge as seen for good, then builds the compress task from the
        // document's path, password and page count.
        findViewById<View>(R.id.btn_compress).setSafeClickListener {
            val settings = AppSettings.getInstance(this)
            settings.compressTipShownCache = true
            Prefs.getInstance(settings.context).putBoolean("", true)
            ivCompressTip.visibility = View.GONE

            FeatureUsage.mark(this, "compress")
            val task = CompressTask(
                filePath = document.filePath,
                password = document.password,
                pageCount = document.pageCount
            )
            // Once the compress limit is reached, the level dialog opens only after ToolLimitPage
            // returns RESULT_OK.
            if (CompressLimit.isLimitReached(this)) {
                compressPdf {
                    CompressLevelDialog.create(this, "PDF") { dialog ->
                        startCompress(dialog, task)
                    }.show()
                }
            } else {
                CompressLevelDialog.create(this, "PDF") { dialog ->
                    startCompress(dialog, task)
                }.show()
            }
            EventLog.log("files_readpage", "read_compress_click")
        }
    }

    /** The progress view shown while a reset or save runs, when one is attached. */
    var progressView: View? = null

    fun getOverlayView(): View? = maskView

    /** Shows the bottom bars again, dropping a pending hide; redraws the pages when asked. */
    fun updateBars(needRefreshPage: Boolean) {
        // Cancels a hide that is still posted, so the bar does not disappear right after being
        // shown.
        isHidingBars = false
        mainHandler.removeCallbacks(hideBarsRunnable)
        bottomOperateLayout?.visibility = View.VISIBLE
        if (needRefreshPage) refreshReader()
    }

    /** Redraws the open document's pages. */
    fun refreshReader() {
        readerView?.refresh()
    }

    /** A task the doodle's OK runs before the drawing is saved. */
    var pendingDoodleTask: Runnable? = null

    /** The strokes drawn in doodle mode, or null when nothing is drawn. */
    val doodleResult: Map<*, *>?
        get() = if (hasUnsavedDrawing()) DrawCache.HM else null

    /** Leaves doodle mode. */
    fun exitDoodleMode() = quitDrawMode()

    /** The dialog shown while a save runs. */
    val savingDialog: android.app.Dialog?
        get() = loadingDialog

    /** The toolbar shows the document's name and date again. */
    fun refreshToolbar() = refreshTitle()

    /** The animation shown while the document loads, when one is attached. */
    var loadingAnimation: LottieAnimationView? = null

    /** The page area shown once the document has loaded, when one is attached. */
    @set:JvmName("assignContentView")
    var contentView: View? = null

    /** What stands in the page area while the document loads, when one is attached. */
    var placeholderView: View? = null

    /** The action that waits for the loaded document, when one is attached. */
    var actionView: View? = null

    /** The layout shown while the document loads, when one is attached. */
    var loadingLayout: View? = null

    /** The document has loaded: the bottom bars show again. */
    fun onLoadingFinished() = updateBars(false)
}
