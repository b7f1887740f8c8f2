package zalrorio.scan.pdf.scanner.free.logic.crop

import ai.folder.AiFile
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ai.AiDocumentStore
import app.crop.BaseCropActivity
import app.crop.BaseCutAdapter
import app.crop.CropPagerEditAdapter
import app.crop.StartAutoCropCoroutine
import app.enums.DocumentType
import app.filedata.FileDataRepo
import app.imagecrop.CropData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic

/**
 * The crop screen of a scan: every page of the document being made, each with its four corners,
 * rotation, auto crop and no crop; done hands the pages on to the filter screen.
 *
 * Extras: "sxc" the source type (a document type's value, or 4366/13576 with the type under
 * "k"), "b" the document id, "c" the page id, "d" the path of the page a retake replaces,
 * "i" the page to show first, "h" true to reopen the camera when the last page is deleted (for
 * document "a"), "s" true when the pages need no processing after the crop.
 */
class CutActivity : BaseCropActivity() {

    var cropAdapter: CropPagerEditAdapter? = null
    var deleteView: View? = null

    /** The corners each page had when the screen opened, by path. */
    private val originalCropPoints = HashMap<String, ArrayList<Float>>()

    /** Each page's crop data (the document's own) with a copy of what it held when the screen opened. */
    private val openedCropData = ArrayList<Pair<CropData, CropData>>()

    override fun getLayoutId(): Int = R.layout.activity_cut_light

    val documentType: DocumentType? get() = cardType
    val fromType: Int get() = sourceType

    override fun initViews() {
        deleteView = findViewById(R.id.layout_view)
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getLongExtra("b", -1L)
        val document = if (id != -1L) FileDataRepo.getInstance(this).findAiDocumentById(id) else null
        sessionState = document
        (document ?: AiDocumentStore.getInstance(this).currentDocument)?.let { doc ->
            // The pages here are copies sharing the document's crop data, which the saved pages are cut by.
            doc.fileList.forEach { if (it.cropData == null) it.cropData = CropData() }
            pages.addAll(doc.getFileInfoList(this))
        }
        pages.forEach { page -> page.cropData?.let { openedCropData.add(it to it.copy()) } }
        if (pages.isEmpty()) {
            finish()
            return
        }
        currentPage = intent.getIntExtra("i", 0).coerceIn(0, pages.size - 1)
        val undetected = pages.filter { !CropData.hasCropData(it) }
        for (page in pages) {
            if (!CropData.hasCropData(page)) CropData.setManualCropPoints(page, CropData.defaultPoints)
            val points = page.cropData?.manualCropPointList ?: page.cropData?.autoCropPointList ?: CropData.defaultPoints
            originalCropPoints[page.fullPath] = ArrayList(points)
        }
        if (pages.size <= 1) deleteView?.visibility = View.GONE
        setupControls()
        isFirstLoad = false
        super.setupPager()
        showSwipeGuide()
        // Pages that came without corners (such as an ID card's second side) have them found in
        // their pictures; those are the corners the screen starts from.
        if (undetected.isNotEmpty()) launch {
            for (page in undetected) {
                StartAutoCropCoroutine(pages.indexOf(page), this@CutActivity, false).run()
                originalCropPoints[page.fullPath] = CropData.getCropPointList(page)
            }
        }
    }

    /**
     * Back keeps no change made here: every page's corners go back to what they were when the
     * screen opened, and the opener hears of a cancel (the camera stays with its shots, the filter
     * screen keeps its page as it was).
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        for ((data, opened) in openedCropData) {
            data.autoCropPointList = opened.autoCropPointList
            data.manualCropPointList = opened.manualCropPointList
            data.isAutoCaptured = opened.isAutoCaptured
        }
        setResult(Activity.RESULT_CANCELED, Intent().apply {
            putExtra("w", currentPage)
        })
        finish()
    }

    override fun createPagerAdapter(): BaseCutAdapter =
        CropPagerEditAdapter(this, pages, this).also { cropAdapter = it }

    /** True when the user moved the corners of some page away from where they started. */
    fun isManualAdjusted(): Boolean = pages.any { page ->
        val points = page.cropData?.manualCropPointList ?: page.cropData?.autoCropPointList ?: CropData.defaultPoints
        originalCropPoints[page.fullPath]?.let { it != points } ?: false
    }

    /** True when the corners were set by hand, as the filter screen records it. */
    fun isOpenHand(): Boolean = isManualAdjusted()

    /** True when some page was turned on this screen. */
    fun isReverseImage(): Boolean = pages.any { (cropAdapter?.getRotation(it) ?: 0) != 0 }

    /** True when the pages go on without thumbnails being made here (a retake of one page). */
    fun shouldSkipProcessing(): Boolean = intent.getBooleanExtra("s", false)

    /** The new picture of a retake: the page this screen crops. */
    fun getRetakeFile(): AiFile? = pages.firstOrNull()

    /** Makes the document [id] the one a retake from the OCR result belongs to. */
    fun loadRetakeDocument(id: Long) {
        sessionState = FileDataRepo.getInstance(this).findAiDocumentById(id)
        sessionState?.let { AiDocumentStore.getInstance(this).currentDocument = it }
    }

    /** Shows the pages again from [position] after another screen changed them. */
    suspend fun refreshPages(position: Int, scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            ready = true
            if (position in pages.indices) refreshPage(position)
            updateIndicatorText()
        }
    }

    /** Saves the changed pages back to the file store. */
    suspend fun loadAfterChange(activity: CutActivity) {
        withContext(Dispatchers.IO) {
            val repo = FileDataRepo.getInstance(activity)
            for (page in ArrayList(activity.pages)) repo.updateAiFile(page)
        }
    }

    /**
     * Back to the camera to shoot more pages for document "a", keeping the pages made so far;
     * [onOpened] runs once the capture screen is started and [finishCrop] closes this screen.
     */
    fun openCamera(onOpened: () -> Unit, finishCrop: Boolean) {
        CameraActivityLogic.Launcher.startCapture(this, intent.getLongExtra("a", 0L), documentType, false)
        onOpened()
        if (finishCrop) finish()
    }

    override fun updateIndicatorText() {
        indicatorView?.setPageText("${currentPage + 1}/${pages.size}")
    }

    /**
     * Done ([whole] true): the pages are cropped with their corners and go on to the filter
     * screen. No crop (false): the current page keeps the whole picture first.
     */
    override suspend fun loadPageState(whole: Boolean) {
        if (!whole) app.crop.SelectWholeToggle(this, false).run()
        app.crop.finishCropCoroutine(this)
    }

    /** The crop sheet's ok: crops the pages. */
    fun confirmCrop() = launchCropping()

    /** Opened from the camera ("h"), where shooting continues after the crop. */
    fun isContinueMode(): Boolean = intent.getBooleanExtra("h", false)

    override fun launchCropping() {
        launchCropJob()
    }

    /** Starts the crop screen the way the restore screen does. */
    object Launcher {
        fun start(activity: Activity, requestCode: Int, id: Long, fromCamera: Boolean, documentType: DocumentType) {
            activity.startActivity(intent(activity, id, fromCamera, documentType))
        }

        fun startForResult(activity: Activity, requestCode: Int, id: Long, fromCamera: Boolean, documentType: DocumentType) {
            activity.startActivityForResult(intent(activity, id, fromCamera, documentType), requestCode)
        }

        internal fun intent(activity: Activity, id: Long, fromCamera: Boolean, documentType: DocumentType): Intent =
            Intent(activity, CutActivity::class.java)
                .putExtra("sxc", documentType.value)
                .putExtra("a", id)
                .putExtra("h", fromCamera)
    }

    companion object {
        /**
         * Before the crop is finished: the corners each page shows are already stored in the page
         * as they move (the pager adapter's point listener), so nothing is left to store; a page
         * state change here would turn the pages.
         */
        fun prepareFinish(activity: CutActivity) {
        }

        /** Crops the pages of a new document made from the gallery into folder [folderId]. */
        fun startFromFolder(activity: Activity, requestCode: Int, folderId: Long, skipProcessing: Boolean, documentType: DocumentType) {
            activity.startActivityForResult(
                Launcher.intent(activity, folderId, false, documentType).putExtra("s", skipProcessing), requestCode
            )
        }

        /** Crops the pages added to document [documentId]. */
        fun startForDocument(activity: Activity, requestCode: Int, documentId: Long, skipProcessing: Boolean, documentType: DocumentType) {
            activity.startActivityForResult(
                Launcher.intent(activity, documentId, false, documentType).putExtra("s", skipProcessing),
                requestCode
            )
        }

        /** Crops the new picture of page [pageId] of document [documentId]. */
        fun startForRetake(activity: Activity, requestCode: Int, documentId: Long, pageId: Long, documentType: DocumentType) {
            activity.startActivityForResult(
                Launcher.intent(activity, documentId, false, documentType).putExtra("b", documentId).putExtra("c", pageId),
                requestCode
            )
        }

        /** Crops the new picture that replaces [file]. */
        fun startForFile(activity: Activity, requestCode: Int, file: AiFile) {
            val intent = Launcher.intent(activity, 0L, false, DocumentType.TYPE_RETAKE_CACHE_FROM_FILTER)
                .putExtra("d", file.fullPath).putExtra("s", true)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
