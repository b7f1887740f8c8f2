/*
 * Crop screen that edits the corner points of each page of the document held as current by
 * AiDocumentStore, one page per pager item. onCreate loads the pages and the document's file list,
 * gives each uncropped page default corners and a select state of 0, then sets up the pager. The
 * adapter is built by createPagerAdapter and kept in cropAdapter. The per-page select state in
 * selectStates drives the tint of the auto and no-crop options, and editing a page resets it. Back
 * ends with result 318 and the other exit in loadPageState with 319; both carry the page index
 * under "w".
 */
package zalrorio.scan.pdf.scanner.free.logic.crop

import app.ai.AiDocumentStore
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import app.crop.BaseCropActivity
import app.crop.BaseCutAdapter
import app.crop.CropPagerEditAdapter
import app.crop.LoadingHelper
import app.imagecrop.CropData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.R

@SuppressLint("SetTextI18n")
class CutActivityCard : BaseCropActivity() {

    /**
     * Option chosen per page, keyed by AiFile.fullPath: 2 marks auto as chosen and 1 marks no
     * crop. Anything else, including a missing key, marks neither.
     */
    val selectStates = hashMapOf<String, Int>()

    var cropAdapter: CropPagerEditAdapter? = null

    /**
     * Files of the document as given by getFileListForContext, filled once in onCreate alongside
     * pages.
     */
    val originalFiles = arrayListOf<AiFile>()

    /**
     * Always true here, so the indicator counts from the first page: index 0 of 5 pages reads 1/5.
     */
    val isFirstOnTop = true

    override fun getLayoutId(): Int = R.layout.activity_cut_card

    override fun initViews() {
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back never calls super. It saves nothing, returns result 318 with the index of the page
        // in view under "w", and ends the screen.
        setResult(318, Intent().apply {
            putExtra("w", currentPage)
        })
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
     * Done ([cut] true) writes the crop and turn of each page into it and closes the screen as
     * back does (FinishedCropOperator). Otherwise this finishes with result 319, with the current
     * page under "w", which is unlike the 318 sent on back press.
     */
    override suspend fun loadPageState(cut: Boolean) {
        if (cut) {
            app.crop.FinishedCropOperator(this).run()
            return
        }
        setResult(319, Intent().apply {
            putExtra("w", currentPage)
        })
        finish()
    }

    val loadingHelper = LoadingHelper()

    /**
     * Before the crop is finished: the corners each page shows are already stored in the page as
     * they move (the pager adapter's point listener), so nothing is left to store.
     */
    fun beforeFinishCrop() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pages come only from the current document. With no document, pages stays empty and the
        // screen closes below. The start page comes from extra "i" (default 0) and is not range
        // checked here.
        val aiDocument = AiDocumentStore.getInstance(this).currentDocument
        if (aiDocument != null) {
            pages.addAll(aiDocument.getFileInfoList(this))
            originalFiles.addAll(aiDocument.getFileListForContext(this))
            currentPage = intent.getIntExtra("i", 0)
        }
        if (pages.isEmpty()) {
            finish()
            return
        }

        setupControls()

        isFirstLoad = false

        // Runs before super.setupPager(), so each page has crop points and a select state of 0
        // when the pager is set up. Pages that already have crop data keep it.
        pages.forEachIndexed { _, aiFile ->
            if (!CropData.hasCropData(aiFile)) {
                CropData.setManualCropPoints(aiFile, CropData.defaultPoints)
            }
            selectStates[aiFile.fullPath] = 0
        }

        super.setupPager()

        showSwipeGuide()
    }

    override fun updateOptionStates(position: Int) {
        if (position < 0 || position >= pages.size) return
        val currentFile = pages[position]
        val accentColor = ColorStateList.valueOf(Color.parseColor("#1977F8"))
        val normalColor = ColorStateList.valueOf(Color.parseColor("#0A141B"))
        // A missing key gives null and falls to the else branch, as 0 does. The option shown as
        // chosen is also disabled, so it cannot be tapped again.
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

    override fun onItemStateChanged(position: Int, isImage: Boolean) {
        // Any edit drops the chosen option back to 0 before the base class handles the change. The
        // key is taken from the page at currentPage, not from position.
        val currentPageFile = pages.getOrNull(this.currentPage)
        if (currentPageFile != null) {
            selectStates[currentPageFile.fullPath] = 0
        }
        super.onItemStateChanged(position, isImage)
    }

    override fun updateIndicatorText() {
        if (isFirstOnTop) {
            indicatorView?.setPageText("${this.currentPage + 1}/${pages.size}")
        } else {
            indicatorView?.setPageText("${pages.size - this.currentPage}/${pages.size}")
        }
    }

    override fun setCurrentPageChecked(isCropped: Boolean) {
        pagerAdapter?.onPageStateChanged(this.currentPage, isCropped)
    }

    override fun launchCropping() {
        launchCropJob()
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
