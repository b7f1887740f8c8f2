package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ai.AiDocumentStore
import app.ai.file.createFilterTempFile
import app.ai.file.createRemoveFile
import app.enums.CaptureType
import app.filter.AdjustType
import app.enums.DocumentType
import app.enums.FilterOperation
import app.filedata.AppSettings
import app.filter.adjust.AdjustValueAccess
import app.imagecrop.AdjustValue
import app.imagecrop.FilterData
import edit.CreationListener
import logic.cache.CacheCreationLauncher
import logic.cache.finishedAddNewAiFile
import app.filter.FilterClickListener
import app.filter.FilterEraseListener
import app.filter.FilterExtraOptions
import app.filter.FilterMenuListener
import app.filter.FilterToolbarListener
import app.filter.FilterType
import app.filter.SwitchTipController
import app.filter.TipViewHolder
import app.filter.group.BaseGroupAiFilter
import app.filter.mayNeedBackupData
import app.filter.mayNeedBackupFilter
import app.restore.RestoreRepo
import app.sheet.FilterRemoveTip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import norrelia.BackupAdConfigProvider
import ocr.OcrRecognition
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.utils.isPremiumUser

/**
 * The filter screen: the pages of the document being made, one at a time, with the filter list,
 * the adjust panel and the tools (crop, erase, sign, OCR, watermark). Done writes each page's
 * filtered picture and returns to the caller.
 *
 * Extras: "a" the document type's name, "c" the file (or document) id, "d" the page id,
 * "b" the id to create into, "e" true when opened straight from the camera, "r" true when a
 * restore reopened it, "o" the [FilterExtraOptions] as JSON, "only" true to adjust only.
 */
class FilterActivity : FilterAdjustment() {

    var documentType: DocumentType? = null

    /** The pages of the current document, in order. */
    val files = ArrayList<AiFile>()
    val pages: ArrayList<AiFile> get() = files

    /** Index in [files] of the page in view. */
    var currentPosition: Int = 0
    val pageIndex: Int get() = currentPosition

    val logger: FilterEvents get() = eventLogger
    val filterTracker: FilterEvents get() = eventLogger

    /** True when opened to adjust the pictures only, with no page flow after. */
    var adjustOnly: Boolean = false
    var isProcessing: Boolean = false
    var hasMultiplePages: Boolean = false
    var filterPanelShown: Boolean = false

    /** Names of the filters already logged as selected on this screen. */
    val loggedFilters = HashSet<String>()
    private val subFilterFlags = HashMap<String, Boolean>()

    var pagerView: ViewPager2? = null
    var pageNumberView: TextView? = null
    var pageSwitchView: View? = null
    var pageNavigator: PageNavigator? = null
    var filterPanel: View? = null
    var filterRecyclerView: RecyclerView? = null
    var filterTabIcon: View? = null
    var filterTabText: View? = null
    var progressView: View? = null
    var doneView: View? = null
    var signView: View? = null
    var eraseView: View? = null

    /** The adjust panel's settings, once the panel is there. */
    var filterConfig: FilterConfig? = null

    val pageAdapter: FilterPicAdapter? get() = picAdapter
    val filterListAdapter: FilterListAdapter? get() = adapter

    /** Keeps the page text and arrows in step with the pages. */
    val pageObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updatePageViews()
    }

    val isOcrMode: Boolean get() = documentType?.captureType == CaptureType.OCR

    /** The subscription gate of done and the unlock tip. */
    val subscribeHelper = FilterSubscribeHelper(this)

    // The screen's state under the names the subscription helper reads.
    val aiFiles: ArrayList<AiFile> get() = files
    val recordAdapter: FilterPicAdapter? get() = picAdapter
    val docType: DocumentType? get() = documentType
    val analytics: FilterEvents get() = eventLogger
    val coroutine: FilterListAdapter? get() = adapter
    var selectedPosition: Int
        get() = currentPosition
        set(value) { currentPosition = value }

    /** The filter each page had when the screen opened, by the page's path. */
    val lastFilters = HashMap<String, FilterType>()

    /** ID cards name the AI filter's placement "aiid", other documents "aidoc". */
    val isAiDocMode: Boolean get() = documentType?.captureType != CaptureType.ID_CARD
    val hasFullAccess: Boolean get() = isPremiumUser(this)

    /** The request the screen serves; 43544 keeps the unlock tip even with full access. */
    var requestCode: Int = 0
    var suppressTip = false

    /** Opens the subscription page; its result goes to resultCallback. */
    val launcher get() = resultLauncher

    // The unlock tip's views, when the layout has them.
    var tipGroup: Group? = null
    var tipContainer: ViewGroup? = null
    var tipBadge: View? = null
    var tipViewHolder: TipViewHolder? = null
    var switchTip: SwitchTipController? = null

    override fun getLayoutId(): Int = R.layout.activity_filter

    override fun initViews() {
        pagerView = findViewById(R.id.filter_pager)
        pageNumberView = findViewById(R.id.filter_page_num)
        pageSwitchView = findViewById(R.id.filter_page_switch)
        pageNavigator = PageNavigator(findViewById(R.id.filter_prev), findViewById(R.id.filter_next), pageNumberView)
        filterPanel = findViewById(R.id.filter_panel)
        filterRecyclerView = findViewById(R.id.rcv_type)
        filterTabIcon = findViewById(R.id.filter_tab_icon)
        filterTabText = findViewById(R.id.filter_tab_text)
        progressView = findViewById(R.id.filter_progress)
        doneView = findViewById(R.id.filter_done)
        signView = findViewById(R.id.filter_sign_tip)
        eraseView = findViewById(R.id.filter_erase_tip)
        panelView = findViewById(R.id.filter_adjust_panel)
        confirmView = findViewById(R.id.filter_adjust_confirm)
        adjustPanel = findViewById(R.id.filter_adjust_values)
        filterConfig = adjustPanel?.let { FilterConfig(it) }
        confirmView?.setOnClickListener { adjustPanel?.onConfirm() }
        adjustPanel?.listener = object : ModifyFilterValueView.Listener {
            override fun onPanelClose(apply: Boolean, toAll: Boolean) {
                panelView?.visibility = View.GONE
                filterPanel?.visibility = View.VISIBLE
                if (apply) picAdapter?.notifyDataSetChanged()
            }
            override fun onAdjustTypeChanged(type: AdjustType) {}
            override fun onApplyAdjust(apply: Boolean, toAll: Boolean) = onPanelClose(apply, toAll)
            override fun onAdjust(type: AdjustType) {
                picAdapter?.notifyItemChanged(currentPosition)
            }
        }
        findViewById<View>(R.id.filter_crop)?.setOnClickListener { FilterToolbarListener(this, 1).invoke(it) }
        findViewById<View>(R.id.filter_back)?.setOnClickListener { FilterMenuListener(this, 0).invoke(it) }
        findViewById<View>(R.id.filter_sign)?.setOnClickListener { FilterMenuListener(this, 2).invoke(it) }
        findViewById<View>(R.id.filter_erase)?.setOnClickListener { FilterEraseListener(this, 1).invoke(it) }
        findViewById<View>(R.id.filter_tool)?.setOnClickListener { FilterClickListener(this, 2).invoke(it) }
        findViewById<View>(R.id.filter_prev)?.setOnClickListener { goTo(currentPosition - 1) }
        findViewById<View>(R.id.filter_next)?.setOnClickListener { goNext(false) }
        doneView?.setOnClickListener { if (!prepareAction(true)) applyFilter(true, adjustOnly) }
        pagerView?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                picAdapter?.adapterData?.currentPosition = position
                updatePageViews()
            }
        })
    }

    override fun initData() {
        documentType = intent.getStringExtra("a")?.let { name ->
            DocumentType.values().firstOrNull { it.name == name }
        } ?: DocumentType.TYPE_CREATE_NEW
        adjustOnly = intent.getBooleanExtra("only", false)
        thumbnailSize = resources.displayMetrics.widthPixels / 5
        files.clear()
        AiDocumentStore.getInstance(this).currentDocument?.fileList?.let { files.addAll(it) }
        val pageId = intent.getLongExtra("d", -1L)
        currentPosition = files.indexOfFirst { it.id == pageId }.coerceAtLeast(0)
        hasMultiplePages = files.size > 1
        lastFilters.clear()
        for (f in files) lastFilters[f.getFullPath()] = f.filterData?.groupFilterType ?: FilterType.ORIGINAL
        picAdapter = FilterPicAdapter(this, files, documentType).also {
            it.registerAdapterDataObserver(pageObserver)
            it.adapterData.currentPosition = currentPosition
            pagerView?.adapter = it
            pagerView?.setCurrentItem(currentPosition, false)
        }
        adapter = FilterListAdapter(this, this, false, false, pagerView).also { filterRecyclerView?.adapter = it }
        updatePageViews()
        launch { mayNeedBackupData(this@FilterActivity) }
    }

    /** The options the screen was opened with; the defaults when none were given. */
    fun getFilterExtraOptions(): FilterExtraOptions {
        val json = intent.getStringExtra("o") ?: return FilterExtraOptions()
        val o = JSONObject(json)
        return FilterExtraOptions(
            isSkipManuallyCrop = o.optBoolean("isSkipManuallyCrop"),
            isFromCamera = o.optBoolean("isFromCamera"),
            isFromAlbum = o.optBoolean("isFromAlbum"),
            isExperienceDemo = o.optBoolean("isExperienceDemo"),
            isSkipIdCrop = o.optBoolean("isSkipIdCrop"),
            isFromCropRestore = o.optBoolean("isFromCropRestore")
        )
    }

    fun currentFile(): AiFile? = files.getOrNull(currentPosition)
    fun currentAiFile(): AiFile? = currentFile()

    /** Shows page [position] again with its filter. */
    fun applyFilterAt(position: Int) {
        picAdapter?.let { it.notifyItemChanged(if (it.isMultiPage()) 0 else position) }
    }

    /**
     * The eraser (64) saved the erased page over its filter.jpg ("el_afph"): it is recorded as the
     * page's erase, which done keeps, and shown again. The crop, sign and watermark screens (63)
     * changed the page in view: the picture kept for it is dropped and it is shown again.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The text screen made the new OCR document (311): the scan is through.
        if (requestCode == REQUEST_OCR && resultCode == 311) {
            setResult(resultCode)
            finish()
        }
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 63) currentFile()?.let { picAdapter?.adapterData?.itemHolders?.get(it.getFullPath())?.bitmapRef = null }
        if (requestCode == 63) applyFilterAt(currentPosition)
        val path = data?.getStringExtra("el_afph")
        val index = files.indexOfFirst { it.getFilterPath(this) == path }
        if (requestCode != 64 || index < 0) return
        launch {
            withContext(Dispatchers.IO) {
                val erased = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inMutable = true })
                createRemoveFile(erased, false, files[index], this@FilterActivity, null)
            }
            applyFilterAt(index)
        }
    }

    /**
     * The OCR tool read the page in view: its text opens on the text screen, for a new document as
     * the camera's (mode 1, which makes the document in folder "c" on leaving), else as the
     * filter's (mode 3).
     */
    override fun onOcrResultReceived(ocr: OcrRecognition?) {
        super.onOcrResultReceived(ocr)
        val page = currentFile()
        if (cancelled || page?.ocrResult == null) return
        val mode = if (documentType?.operation == FilterOperation.CREATE_NEW) 1 else 3
        val text = Intent(this, OCRActivity::class.java).putExtra("a", mode).putExtra("b", intent.getLongExtra("c", 0L)).putExtra("d", page.id)
        startActivityForResult(text, REQUEST_OCR)
    }

    fun refreshTip() = subscribeHelper.mayShowUnlockFilterTip()

    /** Logs that the subscription page is opened from [name]. */
    fun logSubscribeEvent(name: String, show: Boolean) = eventLogger.logEvent(name, if (show) "show" else "")

    /**
     * Opens the subscription page when [filtered] is a paid filter and the user has no full
     * access, and runs [action] once the page let it through; false when no page opened.
     */
    fun tryShowSubscription(initSubscribeRegion: Boolean, filtered: BaseGroupAiFilter, filterSubFlag: Boolean, action: () -> Unit): Boolean {
        if (!filtered.g() || hasFullAccess) return false
        launch { if (subscribeHelper.launchFilterSubscription(CropCounter.FilterModeAi)) action() }
        return true
    }
    fun currentPage(): AiFile? = currentFile()

    fun currentFilterType(): FilterType = currentFilter?.type ?: FilterType.ORIGINAL

    /** The strength to write a page with: the one set on the screen when the page has a filter, else null. */
    fun cropRatio(file: AiFile): Float? = file.filterData?.let { currentValue }

    fun isSampleMode(): Boolean = getFilterExtraOptions().isExperienceDemo

    fun isRestoreInProgress(): Boolean =
        intent.getBooleanExtra("r", false) || RestoreRepo.getInstance().isRestoring

    /** Where the pictures came from, as the event names end. */
    fun trackingSource(): String = when {
        getFilterExtraOptions().isFromAlbum -> "_album"
        getFilterExtraOptions().isFromCamera -> "_camera"
        else -> ""
    }

    fun trackingSuffix(): String = if (documentType?.captureType == CaptureType.ID_CARD) "_idcard" else ""

    /** True (and the user is told) while the screen is busy, so a tool must not start. */
    fun prepareAction(notify: Boolean): Boolean = isProcessing || prepareSelection(notify)

    fun hasPendingTask(notify: Boolean): Boolean = prepareAction(notify)

    fun putSubFilterFlag(key: String, value: Boolean) {
        subFilterFlags[key] = value
    }

    /** Shows the next page, or when the last page is in view, applies the filters and finishes. */
    fun goNext(save: Boolean) {
        if (currentPosition < files.size - 1) goTo(currentPosition + 1) else applyFilter(save, adjustOnly)
    }

    private fun goTo(position: Int) {
        if (position !in files.indices) return
        currentPosition = position
        pagerView?.currentItem = position
        updatePageViews()
    }

    fun showAdjust() = showAdjustPanel()

    fun showAdjustPanel() {
        adjustPanel?.applyFilter(currentFile()?.let { picAdapter?.filterOf(it) } ?: currentFilter, hasMultiplePages)
        panelView?.visibility = View.VISIBLE
        filterPanel?.visibility = View.GONE
    }

    /** Opens the crop screen on the page in view; [whole] starts from the whole picture. */
    fun startCrop(whole: Boolean) {
        val intent = Intent(this, CutActivity::class.java)
        intent.putExtra("sxc", 4366).putExtra("k", documentType?.value)
        intent.putExtra("i", currentPosition)
        intent.putExtra("w", whole)
        startActivityForResult(intent, 63)
    }

    /**
     * Writes the filtered picture of every page ([onlyCurrent]: the page in view) and then leaves
     * the screen the way the document type asks.
     */
    fun applyFilter(save: Boolean, onlyCurrent: Boolean) {
        if (isProcessing) return
        isProcessing = true
        launch {
            // A paid filter newly applied waits for the subscription page; unpaid, nothing is written.
            if (!subscribeHelper.launchFilterSubscription(CropCounter.FilterModeAi)) {
                isProcessing = false
                return@launch
            }
            progressView?.visibility = View.VISIBLE
            val targets = if (onlyCurrent) listOfNotNull(currentFile()) else ArrayList(files)
            targets.forEach { storeFilter(it) }
            withContext(Dispatchers.Default) {
                for (file in targets) file.createFilterTempFile(this@FilterActivity, currentValue)
            }
            if (save) mayNeedBackupFilter(this@FilterActivity)
            progressView?.visibility = View.GONE
            isProcessing = false
            routeFinishAction()
        }
    }

    /** The filter the page shows, with its adjustment values, becomes the page's [AiFile.filterData]. */
    private fun storeFilter(file: AiFile) {
        val filter = picAdapter?.filterOf(file) ?: return
        val data = FilterData(filter.type)
        for (item in filter.filters) {
            val adjust = item.filter as AdjustValueAccess
            data.adjustParams[item.type] = AdjustValue(adjust.currentValue(), adjust.defaultValue())
        }
        file.filterData = data
    }

    /** An ID card's single side: its picture is written with the filter of the card. */
    suspend fun processIdCardSingleSided(force: Boolean): Any? = processIdCardSides(1, force)

    /** Both sides of an ID card, each written with the card's filter. */
    suspend fun processIdCardDoubleSided(force: Boolean): Any? = processIdCardSides(2, force)

    private suspend fun processIdCardSides(sides: Int, force: Boolean): Boolean {
        val targets = files.take(sides)
        if (targets.size < sides && !force) return false
        withContext(Dispatchers.Default) {
            for (file in targets) file.createFilterTempFile(this@FilterActivity, currentValue)
        }
        return true
    }

    /** The card's server filter, when one is chosen, waits for the subscription flag. */
    suspend fun mayProcessIdCardAiFilter(force: Boolean): Any? {
        val filter = currentFilter ?: return false
        if (!filter.isAiFilter()) return false
        return force || subFilterFlags["sub_filter_idcard"] == true
    }

    /**
     * Done: the pages of a new document (not one for OCR, nor pictures only adjusted) become a
     * document in folder "b", which opens, and the screen closes once it is made; the finished
     * scan's restore record is cleared. Pages added to document "c" are copied into it first, and
     * its record is cleared too. Otherwise the id of the page in view returns with RESULT_OK.
     */
    suspend fun routeFinishAction(): Any? {
        val type = documentType
        if (!adjustOnly && !isOcrMode && type?.operation == FilterOperation.CREATE_NEW) {
            CacheCreationLauncher.launch(this, intent.getLongExtra("b", -1L), type, false, CreationListener(this, 1))
            RestoreRepo.getInstance().saveCacheAsync(this)
            return Unit
        }
        if (!adjustOnly && !isOcrMode && type?.operation == FilterOperation.ADD_NEW) {
            finishedAddNewAiFile(this, intent.getLongExtra("c", 0L))
            RestoreRepo.getInstance().saveCacheAsync(this)
        }
        withContext(Dispatchers.Main) {
            val data = Intent()
            currentFile()?.let { data.putExtra("c", it.id) }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        return Unit
    }

    private fun updatePageViews() {
        val count = files.size
        hasMultiplePages = count > 1
        pageSwitchView?.visibility = if (hasMultiplePages) View.VISIBLE else View.GONE
        val nav = pageNavigator ?: return
        if (count <= 1) nav.hidePageText() else nav.setPageText("${currentPosition + 1}/$count")
        if (currentPosition == 0) nav.disablePrevious() else nav.enablePrevious()
        if (currentPosition >= count - 1) nav.disableNext() else nav.enableNext()
    }

    /** Starts the filter screen the ways the crop and restore screens do. */
    object Launcher {
        fun start(activity: Activity, requestCode: Int, id: Long, fromRestore: Boolean, documentType: DocumentType, options: FilterExtraOptions) {
            activity.startActivity(intent(activity, id, fromRestore, documentType, options))
        }

        fun startForResult(activity: Activity, requestCode: Int, id: Long, fromRestore: Boolean, documentType: DocumentType, options: FilterExtraOptions) {
            activity.startActivityForResult(intent(activity, id, fromRestore, documentType, options), requestCode)
        }

        internal fun intent(activity: Activity, id: Long, fromRestore: Boolean, documentType: DocumentType, options: FilterExtraOptions): Intent =
            Intent(activity, FilterActivity::class.java)
                .putExtra("a", documentType.name)
                .putExtra("c", id)
                .putExtra("b", id)
                .putExtra("r", fromRestore)
                .putExtra("o", options.toJson())
    }

    companion object {
        /** Request code of the filter screen opened from the crop screen. */
        const val REQUEST_FILTER = 6678

        /** Request code of the text screen opened with the page's OCR result. */
        const val REQUEST_OCR = 6679

        /** Filters the pages of the crop screen's document and goes on to the pages after. */
        fun applyFilter(activity: Activity, fileId: Long, documentType: DocumentType, options: FilterExtraOptions) {
            activity.startActivityForResult(Launcher.intent(activity, fileId, false, documentType, options), REQUEST_FILTER)
        }

        /** Opens the filter screen to adjust the pictures only. */
        fun applyFilterOnly(activity: Activity, fileId: Long, documentType: DocumentType, options: FilterExtraOptions) {
            val intent = Launcher.intent(activity, fileId, false, documentType, options).putExtra("only", true)
            activity.startActivityForResult(intent, REQUEST_FILTER)
        }
    }
}

/** A sample page, under the name the subscription helper reads. */
val AiFile.isSample: Boolean get() = isSample()

/** The key the filter screen keeps a page's filters under: its path. */
fun AiFile.o(): String = getFullPath()

val FilterRemoveTip.MultipleTip.indices: IntArray get() = numbersInx

fun BackupAdConfigProvider.Companion.getProvider(context: Context): BackupAdConfigProvider =
    BackupAdConfigProvider.BackupAdConfigProviderFactory.getInstance(context)

var AppSettings.idCardFilter: FilterType
    get() = getIdCardFilterType()
    set(value) = setIdCardFilterType(value)
