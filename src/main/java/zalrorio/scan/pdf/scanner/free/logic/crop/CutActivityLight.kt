/*
 * Crop screen for a document's pages. Unlike the card variant, it can also open a stored document
 * by id, and it runs a stricter flow when sourceType is 13587 (clear mode). onCreate snapshots
 * each file's starting corners into originalCropPoints, and hasCropChanged and hasRotation compare
 * the pages against that snapshot and the adapter's rotation. Back press and launchCropping rely
 * on these checks. In clear mode, done starts disabled until a page changes, leaving with changes
 * asks first, and cropping pages that carry filters, edits or OCR text asks first.
 */
package zalrorio.scan.pdf.scanner.free.logic.crop

import app.ai.AiDocumentStore
import app.ai.AppConfig
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import app.crop.BaseCropActivity
import app.crop.BaseCutAdapter
import app.crop.CropPagerEditAdapter
import app.crop.LoadingHelper
import app.filedata.FileDataRepo
import app.filter.FilterType
import app.imagecrop.CropData
import imaging.ImageFilters
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ai.folder.AiFile
import org.json.JSONArray
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.R
import app.sheet.ConfirmDismissDialog
import app.sheet.ListSummaryDialog

@SuppressLint("SetTextI18n")
class CutActivityLight : BaseCropActivity() {

    /**
     * Set once back press finds a change. When it is already true, back in clear mode shows the
     * dialog without scanning the pages again.
     */
    var isModified: Boolean = false

    var cropAdapter: CropPagerEditAdapter? = null

    val selectStates = hashMapOf<String, Int>()

    val originalFiles = arrayListOf<AiFile>()

    override fun isFilterMode(): Boolean = false

    /**
     * Starting corners per file full path, taken in onCreate before any edit: manual points, else
     * auto points, else CropData.defaultPoints.
     */
    val originalCropPoints = hashMapOf<String, ArrayList<Float>>()
    /**
     * Set from the document in onCreate. When false, the page indicator counts from the last page.
     */
    var isFirstOnTop: Boolean = true

    /**
     * Files written into the result under "nfls" when leaving in clear mode with a nonzero
     * document id.
     */
    val newFiles = arrayListOf<AiFile>()

    /** The pages, the page in view, the option chosen per page and done, as the select-whole job names them. */
    val aiFileList: ArrayList<AiFile> get() = pages
    val currentPosition: Int get() = currentPage
    val cropModeMap: HashMap<String, Int> get() = selectStates
    val confirmView: android.view.View? get() = doneView

    /** True once done was enabled by a change of the crop. */
    var isConfirmEnabled: Boolean = false

    /** Auto crop ([whole] true) or the whole picture for the page in view. */
    fun updateSelectWhole(whole: Boolean) {
        // Main.immediate runs the toggle at once when the caller is already on the main thread,
        // instead of posting it.
        launch(Dispatchers.Main.immediate) { app.crop.SelectWholeToggle(this@CutActivityLight, whole).run() }
    }

    /** True when some page's corners or turn differ from how the screen opened it. */
    fun hasCropChange(): Boolean = pages.any { hasCropChanged(it) || hasRotation(it) }

    override fun getLayoutId(): Int = R.layout.activity_cut_light

    override fun initViews() {
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The result is set before the check, so whether the screen ends here or through the
        // dialog's confirm, the caller gets 318 with the page index under "w".
        setResult(318, Intent().apply {
            putExtra("w", currentPage)
        })
        if (isClearMode()) {
            var shouldSaveImages = true
            try {
                // Scans only when nothing has been marked modified yet. The first page whose
                // corners or turn differ calls for the dialog and marks the screen modified on a
                // later main-thread turn.
                if (isClearMode() && !isModified) {
                    shouldSaveImages = false
                    for (aiFile in pages) {
                        if (hasCropChanged(aiFile) || hasRotation(aiFile)) {
                            shouldSaveImages = true
                            launch(Dispatchers.Main) {
                                isModified = true
                            }
                            break
                        }
                    }
                }
            } catch (exception: Exception) {
                // Any failure during the check lets the screen close without asking.
                exception.printStackTrace()
                shouldSaveImages = false
            }

            if (shouldSaveImages) {
                ConfirmDismissDialog.ConfirmDismissDialogFactory.create(
                    this,
                    object : ConfirmDismissDialog.ConfirmDismissListener {
                        override fun onConfirm() {
                            finish()
                        }

                        override fun onCancel() {
                            // Cancel presses done, so the changes go through the normal done path.
                            doneView?.performClick()
                        }

                        override fun onDismiss() {
                        }
                    }
                ).show()
                return
            }
        }
        // Outside clear mode, and in clear mode with nothing changed, back closes at once.
        finish()
    }

    override fun initData() {
    }

    override fun createPagerAdapter(): BaseCutAdapter {
        return CropPagerEditAdapter(this, pages, this).also {
            cropAdapter = it
        }
    }

    /**
     * Done ([cut] true) first writes each page's new crop and turn into it
     * (FinishedCropContinuation), which then closes the screen through [finishEdit].
     */
    override suspend fun loadPageState(cut: Boolean) {
        if (cut) {
            app.crop.FinishedCropContinuation(this).run()
            return
        }
        // Defaults to 0 here. Only a nonzero id together with clear mode resets the settings and
        // returns the new files; otherwise the result is a bare 318.
        val result = intent.getLongExtra("b", 0L)
        if (isClearMode() && result != 0L) {
            AppConfig.getSettings().reset()
            AppConfig.getSettings().pending = true
            setResult(318, Intent().apply {
                putExtra("w", currentPage)
                val jsonArray = JSONArray()
                // Each new file becomes one JSON object. With no new files, this still sends
                // {"file_list":[]}.
                newFiles.forEach { jsonArray.put(AiFile.AiFileJson.toJson(it)) }
                val json = JSONObject().apply { put("file_list", jsonArray) }.toString()
                putExtra("nfls", json)
            })
        } else {
            setResult(318)
        }
        finish()
    }

    /** The pages (by full path) whose AI filter a new crop set back to the original. */
    val filterResetFiles = hashSetOf<String>()

    /** The pages are written: the screen closes with its result. */
    suspend fun finishEdit() = loadPageState(false)

    suspend fun saveFileList(json: String) {
        withContext(Dispatchers.IO) {
        }
    }

    val loadingHelper = LoadingHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 means no document id was passed, in which case the current document from
        // AiDocumentStore is used. An id with no match leaves sessionState null and pages empty,
        // so the screen closes below.
        val id = intent.getLongExtra("b", -1)
        if (id != -1L) {
            val findAiDocumentById = FileDataRepo.getInstance(this).findAiDocumentById(id)
            sessionState = findAiDocumentById
            // Counting from the first page needs an explicit true from the document; a missing
            // document gives false.
            isFirstOnTop = findAiDocumentById?.isFirstOnTop(this) == true
            sessionState?.let { pages.addAll(it.getFileInfoList(this)) }
            sessionState?.let { originalFiles.addAll(it.getFileListForContext(this)) }
            currentPage = intent.getIntExtra("i", 0)
        } else {
            val aiDocument = AiDocumentStore.getInstance(this).currentDocument
            if (aiDocument != null) {
                isFirstOnTop = aiDocument.isFirstOnTop(this)
                pages.addAll(aiDocument.getFileInfoList(this))
                originalFiles.addAll(aiDocument.getFileListForContext(this))
                currentPage = intent.getIntExtra("i", 0)
            }
        }
        if (pages.isEmpty()) {
            finish()
            return
        }
        originalCropPoints.clear()
        // Iterates a copy of originalFiles and stores a new list per file, so later edits to a
        // page's point list do not change the snapshot.
        ArrayList(originalFiles).forEach { aiFile ->
            var cropPointList: ArrayList<Float>? = null
            val manualPoints = aiFile.cropData?.manualCropPointList
            if (manualPoints != null) {
                cropPointList = manualPoints
            } else {
                val autoPoints = aiFile.cropData?.autoCropPointList
                if (autoPoints != null) {
                    cropPointList = autoPoints
                }
            }
            val defaultPoints = cropPointList
                ?: CropData.defaultPoints
            originalCropPoints[aiFile.fullPath] = ArrayList(defaultPoints)
        }
        // In clear mode, done stays disabled and half transparent until onItemStateChanged or
        // setCurrentPageChecked enables it.
        if (isClearMode()) {
            doneView?.isEnabled = false
            doneView?.alpha = 0.5f
            findViewById<AppCompatImageView>(R.id.img_crop_moreAuto)?.setImageResource(R.drawable.ic_select_auto)
        }

        setupControls()

        isFirstLoad = false

        // Runs after the snapshot, so for pages given default corners here, both sides of
        // hasCropChanged start at CropData.defaultPoints.
        pages.forEachIndexed { _, aiFile ->
            if (!CropData.hasCropData(aiFile)) {
                CropData.setManualCropPoints(aiFile, CropData.defaultPoints)
            }
            selectStates[aiFile.fullPath] = SELECT_NONE
        }

        super.setupPager()

        showSwipeGuide()
    }

    override fun updateOptionStates(position: Int) {
        if (position < 0 || position >= pages.size) return
        val currentFile = pages[position]
        val accentColor = ColorStateList.valueOf(Color.parseColor("#1977F8"))
        val normalColor = ColorStateList.valueOf(Color.parseColor("#0A141B"))
        // 2 marks auto as chosen and 1 marks no crop, and the chosen option is disabled.
        // SELECT_NONE and missing keys mark neither.
        when (selectStates[currentFile.fullPath]) {
            2 -> {
                autoIcon?.imageTintList = accentColor
                autoLabel?.setTextColor(accentColor)
                bottomOptionAutoLayout?.isEnabled = false
                noCropIcon?.imageTintList = normalColor
                noCropLabel?.setTextColor(normalColor)
                bottomOptionNoCropLayout?.isEnabled = true
            }
            1 -> {
                autoIcon?.imageTintList = normalColor
                autoLabel?.setTextColor(normalColor)
                bottomOptionAutoLayout?.isEnabled = true
                noCropIcon?.imageTintList = accentColor
                noCropLabel?.setTextColor(accentColor)
                bottomOptionNoCropLayout?.isEnabled = false
            }
            else -> {
                autoIcon?.imageTintList = normalColor
                autoLabel?.setTextColor(normalColor)
                bottomOptionAutoLayout?.isEnabled = true
                noCropIcon?.imageTintList = normalColor
                noCropLabel?.setTextColor(normalColor)
                bottomOptionNoCropLayout?.isEnabled = true
            }
        }
    }

    companion object {
        /**
         * Value for a page with no option chosen; the option tint treats it like any value other
         * than 1 or 2.
         */
        const val SELECT_NONE = 0

        /**
         * Before the crop is finished: the corners each page shows are already stored in the page
         * as they move (the pager adapter's point listener), so nothing is left to store; a page
         * state change here would turn the pages.
         */
        fun prepareFinish(activity: CutActivityLight) {
        }

        /** Deletes a page's derived image at [path], when there is one. */
        fun deleteCacheFile(context: android.content.Context, path: String) {
            // A missing file is left alone, and the result of delete is ignored.
            val file = java.io.File(path)
            if (file.exists()) file.delete()
        }
    }

    override fun onItemStateChanged(position: Int, isImage: Boolean) {
        val currentPageFile = pages.getOrNull(this.currentPage)
        if (currentPageFile != null) {
            selectStates[currentPageFile.fullPath] = SELECT_NONE
        }
        super.onItemStateChanged(position, isImage)
        // In clear mode, any page edit makes done usable, even if the edit ends where it began.
        if (isClearMode()) {
            doneView?.isEnabled = true
            doneView?.alpha = 1.0f
        }
    }

    fun hasCropChanged(aiFile: AiFile): Boolean {
        // Current corners use the same fallback order as the snapshot. The stored copy is turned
        // abs(rotation) times with the direction flag taken from the sign: with rotation -2,
        // flipPoints(stored, false) runs twice. The lists are then compared element by element.
        val cropPoints = aiFile.cropData?.manualCropPointList
            ?: aiFile.cropData?.autoCropPointList
            ?: CropData.defaultPoints
        val cropPointsClone = ArrayList(cropPoints)
        val storedPoints = ArrayList(
            originalCropPoints[aiFile.fullPath] ?: CropData.defaultPoints
        )
        val rotation = cropAdapter?.getRotation(aiFile) ?: 0
        val absoluteRotation = abs(rotation)
        if (absoluteRotation > 0) {
            // Bring the stored points to the current rotation before comparing
            repeat(absoluteRotation) {
                CropData.flipPoints(storedPoints, rotation > 0)
            }
        }
        return storedPoints != cropPointsClone
    }

    fun hasRotation(aiFile: AiFile): Boolean = try {
        val adapter = cropAdapter
        // Reports a turn unless the adapter exists and gives 0 for the page, so every page counts
        // as turned while cropAdapter is null. A thrown exception is logged and counts as no turn.
        !(adapter != null && adapter.getRotation(aiFile) == 0)
    } catch (exception: Exception) {
        exception.printStackTrace()
        false
    }

    fun hasEdits(aiFile: AiFile): Boolean {
        // A page counts as edited if it has a watermark-removal file, a signing temp file or a
        // non-empty signViewModel. launchCropping uses this to decide whether to ask before
        // cropping.
        if (aiFile.hasRmWatermarkFile(this)) return true
        if (aiFile.hasSignTempFile(this)) return true
        val signViewModel = aiFile.signViewModel
        if (!signViewModel.isNullOrEmpty()) return true
        return false
    }

    /**
     * Clear mode is the single sourceType value 13587.
     */
    fun isClearMode(): Boolean = sourceType == 13587

    override fun updateIndicatorText() {
        if (isFirstOnTop) {
            indicatorView?.setPageText(("${currentPage + 1}/${pages.size}"))
        } else {
            // Counts from the end: index 0 of 5 reads 5/5, and index 4 reads 1/5.
            indicatorView?.setPageText("${pages.size - currentPage}/${pages.size}")
        }
    }

    override fun setCurrentPageChecked(isCropped: Boolean) {
        pagerAdapter?.onPageStateChanged(this.currentPage, isCropped)
        if (isClearMode()) {
            doneView?.isEnabled = true
            doneView?.alpha = 1.0f
        }
    }

    override fun launchCropping() {
        // Outside clear mode, cropping starts without checks.
        if (!isClearMode()) {
            launchCropJob()
            return
        }
        val filesWithChanges = arrayListOf<AiFile>()
        // Walks a copy of pages. A page is listed only when three things hold: it turned or its
        // corners moved; it carries an enhance filter, edits, OCR text or a filter matching the
        // remove filter name; and its corners moved or it has edits. A page that was only turned
        // and has no edits is never listed.
        val pagesCopy = ArrayList(pages)
        for (aiFile in pagesCopy) {
            val rotated = hasRotation(aiFile)
            val cropChanged = hasCropChanged(aiFile)

            if (rotated || cropChanged) {
                val filterData = aiFile.filterData
                val filterType = filterData?.groupFilterType
                if (((filterData != null && filterType != null && ImageFilters.isEnhanceFilter(filterType)) ||
                    hasEdits(aiFile) ||
                    aiFile.ocrResult?.detectText != null ||
                    aiFile.matchesRemoveFilterName(this, (filterData?.groupFilterType ?: FilterType.ORIGINAL).name)) &&
                    (cropChanged || hasEdits(aiFile))) {
                    filesWithChanges.add(aiFile)
                }
            }
        }
        if (filesWithChanges.isNotEmpty()) {
            AnalyticsTracker.logAction("imgdetail", "crop_clear_show")
            // In this listener, onCancel starts the crop and onConfirm only logs, so cropping
            // continues only through onCancel.
            ListSummaryDialog.ListSummaryDialogFactory.create(this, 3,
                false, object : ListSummaryDialog.ListSummaryListener {
                    override fun onConfirm() {
                        AnalyticsTracker.logAction("imgdetail", "crop_clear_click_cancel")
                    }

                    override fun onCancel() {
                        AnalyticsTracker.logAction("imgdetail", "crop_clear_click_confirm")
                        launchCropJob()
                    }
                }).show()
        } else {
            // No listed page, so the crop starts without asking.
            launchCropJob()
        }
    }

    /**
     * Runs the base save in a new coroutine on the main dispatcher and returns that coroutine's
     * Job.
     */
    override fun startSaveAsync(isExit: Boolean): Job = launch(Dispatchers.Main) {
        super.startSaveAsync(isExit)
    }

    override fun launchCropJob(): Job = launch(Dispatchers.Main) {
        super.launchCropJob()
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message of the loading handler, so none
        // of them runs after destroy.
        loadingHelper.handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
