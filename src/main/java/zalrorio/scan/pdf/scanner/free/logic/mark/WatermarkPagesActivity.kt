/*
 * Shows a document's pages in a swipeable pager so a watermark can be previewed and applied page
 * by page, then returns the chosen page index to the caller. initData reads the launch mode from
 * the "a" extra and fills the shared files list. Mode 2 looks up a stored document by id, and mode
 * 5 uses the current document in AiDocumentStore. Only then are the views built. The pager adapter
 * holds each page's watermark, and page changes update currentPosition, which the indicator, the
 * watermark callbacks and the result all read. In this class the confirm button starts disabled
 * and is enabled only after a clear makes the adapter report a change.
 */
package zalrorio.scan.pdf.scanner.free.logic.mark

import app.ai.AiDocumentStore
import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.compat.setDebouncedClickListener as setDebouncedClick
import app.logging.Logger2.info as logInfo
import app.enums.DocumentType2
import app.enums.SortOrder
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog
import zalrorio.scan.pdf.scanner.free.view.PageIndicator as PageNavigator
import zalrorio.scan.pdf.scanner.free.view.SubscribeImageView
import watermark.WatermarkData
import app.watermark.Session
import app.watermark.WatermarkPicPagesAdapter

class WatermarkPagesActivity : Session() {
    private var pageViewPager: ViewPager2? = null

    private var pagesAdapter: WatermarkPicPagesAdapter? = null

    /**
     * Index of the page shown in the pager. It is taken from the "w" extra on open, follows
     * onPageSelected, and is sent back under "w" with result code 4.
     */
    private var currentPosition = START_INDEX
    private var pageNavigator: PageNavigator? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_watermark_pic
    }

    private var applyButton: View? = null
    /**
     * Set only in mode 5, from the "c_p" extra holding a DocumentType2 constant name, and passed
     * to the adapter as docType.
     */
    private var watermarkSource: DocumentType2? = null
    /**
     * Stays null outside mode 5. In mode 5 it is read from "c_t", with -1 when absent. The value 4
     * pins the pager to the first page and hides the page arrows.
     */
    private var previewMode: Int? = null
    private var subscribeBadge: SubscribeImageView? = null

    override fun getFeatureTag() = "wm2"

    override fun getResultCode() = 4

    /**
     * Lets the core-feature analytics event fire at most once per activity instance, even if done
     * is pressed several times.
     */
    private var featureUsedReported = false

    /**
     * Copies the current page's watermark into cachedWatermark, null included, so
     * restoreWatermarkData can put it back later. currentWatermark is replaced only when that
     * watermark has text, so an empty one keeps the previous text.
     */
    override fun cacheCurrentWatermark() {
        val wm = pagesAdapter?.watermarkAt(currentPosition)
        cachedWatermark = wm?.copy()
        if (wm != null && wm.text.isNotEmpty()) {
            currentWatermark = wm.copy()
        }
        logInfo("testWm cacheCurrentWatermark: ${currentWatermarkData()}")
        // Runs after both fields are updated, so setWatermark gets the value currentWatermarkData
        // derives from them.
        setWatermark(currentWatermarkData())
    }

    // Built at the end of initData (BaseActivity builds the views first): they show the pages it
    // reads and their stored watermarks.
    @SuppressLint("SetTextI18n")
    private fun initPageViews() {
        findViewById<ImageView?>(R.id.iv_close)?.setImageResource(R.drawable.ic_watermakr_pic)
        findViewById<View?>(R.id.iv_close)?.setDebouncedClick(600L) {
            finish()
        }
        findViewById<View?>(R.id.rv_items_list)?.visibility = View.GONE

        applyButton = findViewById(R.id.tv_statics)
        val indicatorLayout = findViewById<View?>(R.id.ll_page_controls)

        pageNavigator = PageNavigator(this, indicatorLayout)

        pageViewPager = findViewById<ViewPager2?>(R.id.vp_preview)?.apply {
            visibility = View.VISIBLE
        }

        // useScaledSize, docType and mode are set only in mode 5. In mode 2 the adapter keeps its
        // own defaults for them.
        pagesAdapter = WatermarkPicPagesAdapter(
            this,
            viewPager = pageViewPager,
            aiFileList = files,
            useScaledSize = functionType == 5
        ).also {
            if (functionType == 5) {
                it.docType = watermarkSource
                it.mode = previewMode
            }
        }
        pageViewPager?.adapter = pagesAdapter
        // Registered here and removed in onDestroy, so the callback does not keep firing into a
        // destroyed activity.
        pageViewPager?.registerOnPageChangeCallback(pageChangeListener)
        pageNavigator?.navigationListener = object : PageNavigator.NavigationListener {
            override fun onPrevious() {
                // Both arrows stay within 0..files.size-1. With 3 pages, next on index 2 and
                // previous on index 0 do nothing.
                if (currentPosition > 0) {
                    pageViewPager?.setCurrentItem(currentPosition - 1, true)
                }
            }

            override fun onNext() {
                if (currentPosition < files.size - 1) {
                    pageViewPager?.setCurrentItem(currentPosition + 1, true)
                }
            }
        }
        subscribeBadge = findViewById<SubscribeImageView?>(R.id.iv_sub_badge).apply {
            // In the AI flow the badge is hidden when remote config does not allow it for this
            // activity.
            if (isAiFlow() && RemoteConfig.getInstance().isBadgeAllowed(this@WatermarkPagesActivity).not()) {
                this?.setAllowShow(false)
            }
        }
        confirmButton?.setDebouncedClick(600L) {
            finishWithWatermark()
        }
        // Confirm starts disabled and at half opacity until a clear path below finds a change.
        confirmButton?.isEnabled = false
        confirmButton?.alpha = 0.5f

        // Preview mode 4 always opens on the first page. Otherwise the caller's "w" index is used,
        // with 0 as the fallback.
        currentPosition = if (previewMode == 4) {
            START_INDEX
        } else {
            intent.getIntExtra("w", START_INDEX)
        }
        // Jumps without animation. The indicator and page state are then refreshed directly
        // instead of waiting for onPageSelected.
        pageViewPager?.setCurrentItem(currentPosition, false)
        pageNavigator?.showControls()
        updatePageIndicator()
        refreshPageState()

        // When the opening page has no watermark, nextView is clicked on the user's behalf.
        if (!updateWatermarkState()) {
            nextView?.performClick()
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val previousPosition = currentPosition
            currentPosition = position
            updatePageIndicator()
            refreshPageState()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updatePageIndicator() {
        // Counts up when the document sorts first-on-top or in mode 5, and counts down otherwise.
        // For example, with 5 files at index 1 it shows "2/5" in the first case and "4/5" in the
        // second.
        val itemCount =
            (takeIf { aiDocument?.getVbtMode(this@WatermarkPagesActivity) == SortOrder.FIRST_ON_TOP || functionType == 5 }?.let { currentPosition + 1 }
                ?: (files.size - currentPosition)).toString() + "/" + files.size

        pageNavigator?.setPageText(itemCount)
        // With one page or in preview mode 4 only the page text shows. Otherwise each arrow is
        // disabled at its own end of the list.
        val hiddenControls = files.size <= 1 || previewMode == 4
        if (hiddenControls) {
            pageNavigator?.hideNavigation()
            return
        } else {
            pageNavigator?.showControls()
            if (currentPosition == START_INDEX) {
                pageNavigator?.disablePrevious()
            } else {
                pageNavigator?.enablePrevious()
            }
            if (currentPosition == files.size - 1) {
                pageNavigator?.disableNext()
            } else {
                pageNavigator?.enableNext()
            }
        }
    }

    override fun disableUserInput() {
        super.disableUserInput()
        // Blocks swiping while the base class has input disabled, so the page cannot change under
        // an edit.
        pageViewPager?.isUserInputEnabled = false
        applyStatusBarColor(Color.parseColor("#F5F6FA"), true)
    }

    override fun enableUserInput() {
        super.enableUserInput()
        pageViewPager?.isUserInputEnabled = true
    }

    override fun initData() {
        super.initData()
        // Defaults to 1 when the extra is missing. Any mode other than 2 or 5 adds no files here.
        functionType = intent.getIntExtra("a", 1)
        logInfo("testwm initData functionType $functionType")

        when (functionType) {
            2 -> {
                // If no document matches the id (0 when the extra is absent), aiDocument stays
                // null and no files are added.
                val pdfId = intent.getLongExtra("b", 0L)
                aiDocument = FileDataRepo.getInstance(this@WatermarkPagesActivity)
                    .findAiDocumentById(pdfId)
                aiDocument?.getFileListForContext(this@WatermarkPagesActivity)?.let(files::addAll)
            }

            5 -> {
                aiDocument = AiDocumentStore.getInstance(this).currentDocument
                aiDocument?.let {
                    files.addAll(it.getFileListSorted())
                    // Seeds cachedWatermark from the document, so a later restore returns to the
                    // watermark it was opened with.
                    cachedWatermark = it.getCommonItemType()
                }
                logInfo("testwm initData WATERMARK ${cachedWatermark?.text}  aiFileListSize ${files.size} ")
                intent.getStringExtra("c_p")?.let {
                    // valueOf throws IllegalArgumentException if the extra is not an exact
                    // DocumentType2 constant name.
                    watermarkSource = DocumentType2.valueOf(it)
                }
                previewMode = intent.getIntExtra("c_t", -1)
            }
        }
        // Must run after files and the mode fields are set, because the adapter, the indicator and
        // the start position all read them.
        initPageViews()
        AnalyticsTracker.logAction("watermark_preview", "wtmk_preview_show")
    }

    override fun finishWithWatermark() {
        AnalyticsTracker.logAction("watermark_preview", "wtmk_preview_done")
        if (!featureUsedReported) {
            featureUsedReported = true
            AnalyticsTracker.logAction("corefeature_use", "feature_ok_wtmk")
        }
        // A change goes to the base class's finish path. With no change, the watermark state is
        // saved and only the current page index is returned.
        if (pagesAdapter?.isWatermarkChanged(null) == true) {
            super.finishWithWatermark()
        } else {
            saveWatermarkState()
            val resultIntent = Intent().apply {
                putExtra("w", currentPosition)
            }
            setResult(4, resultIntent)
            finish()
        }
    }

    override fun watermarkOfPage(index: Int) = pagesAdapter?.watermarkAt(index)

    override fun hasWatermarkInAnyPage(): Boolean {
        // True when at least one entry in the adapter's watermark map holds a non-null value.
        return pagesAdapter?.watermarkData?.any { it.value != null } == true
    }

    override fun onWatermarkDataChanged(data: WatermarkData?, clear: Boolean) {
        logInfo("testWm onWaterMarkDataChanged: $data")
        // A clear passes -1 as the index instead of the current page.
        pagesAdapter?.applyWatermark(data, if (clear) -1 else currentPosition)
        val aiFile =
            files.getOrNull(currentPosition)
                ?: return

        // Only a clear can enable confirm here. It checks the current page's file path, then the
        // adapter's null-argument check.
        if (clear) {
            if (pagesAdapter?.isWatermarkChanged(aiFile.getFullPath()) == true || pagesAdapter?.isWatermarkChanged(null) == true) {
                confirmButton?.isEnabled = true
                confirmButton?.alpha = 1f
            }
        }
    }

    override fun onWatermarkCleared() {
        // Passes -1 like a clear in onWatermarkDataChanged. Returns early when currentPosition is
        // outside files.
        pagesAdapter?.applyWatermark(null, -1)
        val aiFile =
            files.getOrNull(currentPosition)
                ?: return
        if (pagesAdapter?.isWatermarkChanged(aiFile.getFullPath()) == true || pagesAdapter?.isWatermarkChanged(
                null
            ) == true
        ) {
            confirmButton?.isEnabled = true
            confirmButton?.alpha = 1f
        }
        // Falls back to the app name when no watermark is saved in settings.
        currentWatermark = AppSettings.getInstance(this@WatermarkPagesActivity).getWatermark()
            ?: WatermarkData(getString(R.string.app_name_title))
        // Runs after currentWatermark is reset, so the refreshed page state uses the settings
        // value.
        refreshPageState()
    }

    override fun loadWatermarkData() {
        // Runs the settings read as a coroutine on the main dispatcher, so currentWatermark is
        // updated after this call returns, not during it.
        launch(Dispatchers.Main) {
            currentWatermark =
                AppSettings.getInstance(this@WatermarkPagesActivity).getWatermark()
                    ?: WatermarkData(getString(R.string.app_name_title))
        }
    }

    override fun restoreWatermarkData() {
        logInfo("testWm restoreWatermarkData: $cachedWatermark")
        // clear is false, so the cached watermark goes back onto the current page without enabling
        // confirm.
        onWatermarkDataChanged(cachedWatermark, false)
        currentWatermark = AppSettings.getInstance(this@WatermarkPagesActivity).getWatermark()
            ?: WatermarkData(getString(R.string.app_name_title))
    }

    override fun updateWatermarkState(): Boolean {
        logInfo("testWm updateWatermarkState currentPosition: $currentPosition ${pagesAdapter?.watermarkAt(currentPosition).toString()}")
        // Reports whether the current page already carries a watermark. initPageViews uses this to
        // decide whether to click nextView.
        return pagesAdapter?.watermarkAt(currentPosition) != null
    }

    companion object {
        private const val START_INDEX = 0
    }

    override fun isAiFlow(): Boolean {
        return functionType == 5
    }

    override fun onBackPressed() {
        // While the bottom bar is visible, back acts as its primary button and the screen stays
        // open.
        if (bottomBar?.visibility == View.VISIBLE) {
            primaryButton?.performClick()
            return
        }
        // When the adapter reports a change, a dialog decides between saving and leaving. Without
        // a change, back returns the page index directly.
        if (pagesAdapter?.isWatermarkChanged(null) == true) {
            SignatureProcessDialog.SignatureProcessDialogLauncher.showDialog(this,
                object : SignatureProcessDialog.SignatureProcessListener {
                    override fun onConfirm() {

                    }

                    // Dismissing leaves without going through finishWithWatermark, returning only
                    // the page index.
                    override fun onDismiss() {
                        val resultIntent = Intent().apply {
                            putExtra("w", currentPosition)
                        }
                        setResult(4, resultIntent)
                        finish()
                    }

                    // Every result, success or not, ends in finishWithWatermark.
                    override fun onResult(isSuccess: Boolean) {
                        finishWithWatermark()
                    }
                }, false).apply {
                // Hides the skip option in the AI flow when remote config does not allow the
                // badge.
                if (isAiFlow() && RemoteConfig.getInstance().isBadgeAllowed(this@WatermarkPagesActivity).not()) {
                    showSkip = false
                    skipButton?.visibility = View.GONE
                }
            }.show()
        } else {
            val resultIntent = Intent().apply {
                putExtra("w", currentPosition)
            }
            setResult(4, resultIntent)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Removes the callback before the base class tears down, pairing the registration in
        // initPageViews.
        pageViewPager?.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroy()
    }
}
