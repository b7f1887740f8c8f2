/*
 * Renders filtered previews for the pages shown by one list holder. run takes pageCount files and
 * their filters from the holder's position and decodes their source bitmaps in parallel on IO,
 * with an optional detection value computed on Default. It shows the unfiltered pages, then either
 * finishes at once through RenderDoneCallback or builds AI requests and sends them to CropCache.
 * The holder is held weakly, and its item view tag is compared with initialTag after each
 * suspension, so work for a rebound holder stops. BindPageBitmapsJob is the later step: it renders
 * each page and swaps the results into the holder's ZoomPaperLayout with a compare animation,
 * cross-fades or transitions.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import aifile.buildRaiFilterData
import aifile.loadAiBitmap
import aifile.raiUniqueKey
import app.filter.group.BaseGroupAiFilter
import analytics.EventLogger
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.net.ConnectivityManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import callback.HolderTagCheck
import app.filter2.AutoFilter
import groupfilter.MlDetectFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.bridge2.ErrorLogger
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.filter.paper.ZoomPaperLayout
import zalrorio.scan.pdf.scanner.free.utils.safePosition
import app.ai.filter.CropCache
import app.ai.filter.FilterListenerAdapter
import app.ai.filter.RaiFilterData
import render.AiRequestListener
import render.AiResultHandler
import render.RenderDoneCallback
import app.pack.MonotonicClock as UniqueTime
import viewanim.ViewAnimatorUpdateListener
import zoomanim.CompareAnimatorListener
import zoomanim.PageCrossFadeListener
import zoomanim.PageCrossFadeUpdateListener
import zoomanim.PaperDrawableCallback
import java.lang.ref.WeakReference

/**
 * Pages are read from loader.aiFiles starting at the holder's position. initialTag identifies the
 * item the holder was bound to when the job began. With forceReload set, existing drawables are
 * ignored, and for a single page FirstPageReloadTask runs before decoding.
 */
class FilterRenderPagesJob(
    private val holderRef: WeakReference<FilterPicAdapter.FilterViewHolder>,
    private val loader: FilterRenderHelper,
    private val pageCount: Int,
    private val forceReload: Boolean,
    private val initialTag: String,
) {

    /**
     * Shows the loading state on the holder at its current position. It does nothing once the
     * holder has been collected. run calls it on Main for a multi-page AI filter that has no
     * result yet.
     */
    class HolderRefreshJob(
        private val holderRef: WeakReference<FilterPicAdapter.FilterViewHolder>,
        private val loader: FilterRenderHelper,
    ) {
        fun run() {
            val holder = holderRef.get() ?: return
            val position = holder.safePosition()
            loader.adapter.showLoading(holder, position, true)
        }
    }

    /**
     * bitmapJobs and drawablesIn are paired by index, so extra entries in the longer list are
     * ignored. pages holds optional requests by the same index. startIndex 1 allows loading cached
     * filter output. drawableSink holds the drawables already shown, which the new pages
     * transition from.
     */
    class BindPageBitmapsJob(
        private val holderRef: WeakReference<FilterPicAdapter.FilterViewHolder>,
        private val pages: List<RaiFilterData>?,
        private val startIndex: Int,
        private val loader: FilterRenderHelper,
        private val pageIndex: Int,
        private val filter: BaseGroupAiFilter,
        private val tag: String,
        private val bitmapJobs: List<Pair<AiFile, BaseGroupAiFilter>>,
        private val drawablesIn: List<Bitmap>,
        private val drawableSink: ArrayList<BitmapDrawable>?,
        private val forceReload: Boolean,
    ) {
        suspend fun run() {
            val holder = holderRef.get() ?: return
            // A null request list counts as nothing pending.
            val hasPending = pages != null && pages.any { it.isRequesting }
            // Page state is reported only for startIndex above 1, with ready meaning no request is
            // still running.
            if (startIndex > 1) {
                loader.adapter.activity.updatePageState(pageIndex, !hasPending, filter.filterType())
            }
            // A different tag means the holder was rebound to another item, so only its loading
            // state is cleared.
            if (tag != holder.itemView.getTag()) {
                loader.adapter.showLoading(holder, holder.safePosition(), false)
                return
            }
            // When requests are still running and the device is offline, loading is cleared and
            // the previously shown pages are left in place.
            if (hasPending) {
                val connectivityManager = loader.activity.getSystemService("connectivity") as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                // Counts as online when the active network reports transport 1 or 0. Null
                // capabilities, as with no active network, count as offline.
                val isOnline = networkCapabilities != null && (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(0))
                if (!isOnline) {
                    loader.adapter.showLoading(holder, holder.safePosition(), false)
                    return
                }
            }
            // Logs the event when an AI filter finishes on a holder that was marked offline,
            // unless the adapter's eventLogged flag is already set. wasOffline is then reset in
            // every case.
            if (filter.isAiFilter() && holder.wasOffline) {
                val adapter = loader.adapter
                if (!adapter.eventLogged) {
                    EventLogger.logEvent("filter_nonet_done_", if (adapter.isIdMode()) "id" else "doc", "log", "filter")
                }
            }
            holder.wasOffline = false
            // For each page, cached filter output is loaded within a square of previewSize * 2
            // (previewSize 540 gives 1080 x 1080) when startIndex is 1. Otherwise the source is
            // rendered with the page's request, which is null past the end of pages.
            val finalBitmaps = bitmapJobs.zip(drawablesIn).mapIndexed { index, (pair, sourceBitmap) ->
                val aiFile = pair.first
                val pageFilter = pair.second
                val request = pages?.getOrNull(index)
                if (startIndex == 1 && aiFile.hasCachedFilter(loader.activity, pageFilter.filterType().name)) {
                    val size = loader.previewSize * 2
                    pageFilter.setResultBitmap(loadAiBitmap(aiFile, loader.activity, size, size))
                } else {
                    pageFilter.render(sourceBitmap, request)
                }
                // Fall back to the source bitmap when the filter produced nothing
                pageFilter.resultBitmap() ?: sourceBitmap
            }
            // The holder is read and its tag checked again, because rendering every page happens
            // before any UI change.
            val currentHolder = holderRef.get() ?: return
            if (tag != currentHolder.itemView.getTag()) return
            val adapter = loader.adapter
            val position = currentHolder.safePosition()
            val isShowAi = filter.isAiFilter()
            adapter.showLoading(currentHolder, position, false)
            adapter.setAiProgress(currentHolder, false)
            // Images are swapped only when no request is pending; otherwise only the loading and
            // AI progress indicators are cleared.
            if (!hasPending) {
                val adjustment = adapter.activity
                val zoomLayout = currentHolder.paperLayout
                // Compare path: the current imageDrawables are copied into a new beforeDrawables
                // list so the old pages can be drawn against the new ones. After that, only pages
                // 0 and 1 are set.
                if (forceReload && isShowAi && adjustment.shouldAnimateCompare(position)) {
                    val originalBitmap = finalBitmaps[0]
                    val previousDrawables = zoomLayout.imageDrawables
                    zoomLayout.beforeDrawables = ArrayList()
                    var index = 0
                    for (element in previousDrawables) {
                        zoomLayout.beforeDrawables?.add(index, element)
                        index++
                    }
                    zoomLayout.setPageBitmap(0, originalBitmap, false, false)
                    if (finalBitmaps.size > 1) {
                        val secondBitmap = finalBitmaps[1]
                        currentHolder.paperLayout.setPageBitmap(1, secondBitmap, false, false)
                    }
                    val compareAnimator = zoomLayout.compareAnimator
                    // A running compare animation is left alone. Listeners are removed before new
                    // ones are added, so repeated binds don't stack callbacks on the shared
                    // animator (800 ms, accelerating).
                    if (!compareAnimator.isRunning) {
                        zoomLayout.compareProgress = 0.0f
                        compareAnimator.removeAllUpdateListeners()
                        compareAnimator.removeAllListeners()
                        compareAnimator.setDuration(800L)
                        compareAnimator.setInterpolator(AccelerateInterpolator())
                        compareAnimator.addUpdateListener(ViewAnimatorUpdateListener(zoomLayout, 5))
                        compareAnimator.addListener(CompareAnimatorListener(zoomLayout))
                        compareAnimator.start()
                    }
                } else {
                    if (isShowAi && !hasPending) {
                        zoomLayout.setShowAI(true)
                    }
                    var pageIdx = 0
                    while (pageIdx < finalBitmaps.size) {
                        val drawables = drawableSink
                        // A page with an earlier drawable transitions from it. Pages beyond
                        // drawableSink, or all pages when it is null, get their bitmap set
                        // directly.
                        if (drawables != null && pageIdx < drawables.size) {
                            val existingDrawable: Drawable = drawables[pageIdx]
                            val bitmap = finalBitmaps[pageIdx]
                            val transitionDrawable = TransitionDrawable(arrayOf<Drawable>(existingDrawable, BitmapDrawable(loader.activity.getResources(), bitmap)))
                            var drawableToUse: Drawable = transitionDrawable
                            val animator = zoomLayout.compareAnimator
                            // The shared compare animator is stopped and its progress reset before
                            // each page swap, so an earlier compare no longer drives the layout.
                            animator.removeAllUpdateListeners()
                            animator.removeAllListeners()
                            if (animator.isRunning) {
                                animator.cancel()
                            }
                            zoomLayout.compareProgress = 0.0f
                            val currentDrawables = zoomLayout.pageDrawables
                            // Cross-fade needs both the old and the new bitmap alive. Otherwise
                            // the new drawable is placed directly, the page's fade animator is
                            // cancelled, its cross-fade entry is cleared and a redraw is
                            // requested.
                            if (zoomLayout.useCrossFade) {
                                if (pageIdx >= 0 && pageIdx < currentDrawables.size) {
                                    val oldDrawable = transitionDrawable.getDrawable(0)
                                    val oldBitmap = (oldDrawable as? BitmapDrawable)?.bitmap
                                    val newDrawable = transitionDrawable.getDrawable(1)
                                    val newBitmap = (newDrawable as? BitmapDrawable)?.bitmap
                                    val oldBitmaps = zoomLayout.crossFades
                                    val animatorList = zoomLayout.crossFadeAnimators
                                    // oldBitmap is null when the earlier drawable is not a
                                    // BitmapDrawable.
                                    if (oldBitmap == null || newBitmap == null) {
                                        val fallback = transitionDrawable.getDrawable(1)
                                        if (fallback != null) {
                                            drawableToUse = fallback
                                        }
                                        currentDrawables[pageIdx] = drawableToUse
                                        val currentAnimator = animatorList.getOrNull(pageIdx)
                                        if (currentAnimator != null) {
                                            currentAnimator.cancel()
                                        }
                                        animatorList[pageIdx] = null
                                        oldBitmaps[pageIdx] = null
                                        zoomLayout.postInvalidateOnAnimation()
                                    } else if (oldBitmap.isRecycled || newBitmap.isRecycled) {
                                        val fallback = transitionDrawable.getDrawable(1)
                                        if (fallback != null) {
                                            drawableToUse = fallback
                                        }
                                        currentDrawables[pageIdx] = drawableToUse
                                        val currentAnimator = animatorList.getOrNull(pageIdx)
                                        if (currentAnimator != null) {
                                            currentAnimator.cancel()
                                        }
                                        animatorList[pageIdx] = null
                                        oldBitmaps[pageIdx] = null
                                        zoomLayout.postInvalidateOnAnimation()
                                    } else {
                                        // The page shows the new bitmap at once, while the
                                        // CrossFade entry keeps both bitmaps for the layout to
                                        // blend. A fresh 400 ms linear 0 to 1 animator replaces
                                        // any earlier one for this index.
                                        val nonNullOldBitmap = oldBitmap
                                        val nonNullNewBitmap = newBitmap
                                        val android10Drawable = BitmapDrawable(zoomLayout.getResources(), nonNullNewBitmap)
                                        currentDrawables[pageIdx] = android10Drawable
                                        oldBitmaps[pageIdx] = ZoomPaperLayout.CrossFade(nonNullOldBitmap, nonNullNewBitmap)
                                        // Update listeners are removed before cancelling, so the
                                        // replaced animator stops reporting progress for this
                                        // page.
                                        animatorList[pageIdx]?.let { previousAnimator ->
                                            previousAnimator.removeAllUpdateListeners()
                                            previousAnimator.cancel()
                                        }
                                        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                                        animatorList[pageIdx] = valueAnimator
                                        valueAnimator.setDuration(400L)
                                        valueAnimator.setInterpolator(LinearInterpolator())
                                        valueAnimator.addUpdateListener(PageCrossFadeUpdateListener(zoomLayout, pageIdx, valueAnimator))
                                        valueAnimator.addListener(PageCrossFadeListener(zoomLayout, pageIdx, valueAnimator, pageIdx, valueAnimator))
                                        valueAnimator.start()
                                    }
                                }
                            } else if (pageIdx >= 0 && pageIdx < currentDrawables.size) {
                                // Without cross-fade, the TransitionDrawable itself becomes the
                                // page drawable. Its callback is built from the layout so that the
                                // 300 ms transition frames reach that view.
                                currentDrawables[pageIdx] = drawableToUse
                                drawableToUse.setCallback(PaperDrawableCallback(zoomLayout))
                                transitionDrawable.startTransition(300)
                            }
                        } else {
                            currentHolder.paperLayout.setPageBitmap(pageIdx, finalBitmaps[pageIdx])
                        }
                        pageIdx++
                    }
                }
                // The activity refreshes its current page only when this holder sits at that
                // position.
                if (adjustment.currentPosition == position) {
                    adjustment.refreshCurrentPage()
                }
            }
        }
    }

    /**
     * Decodes one page's source through the adapter; the holder passed may be null once it has
     * been collected.
     */
    class BitmapLoadJob(
        private val loader: FilterRenderHelper,
        private val aiFile: AiFile,
        private val holderRef: WeakReference<FilterPicAdapter.FilterViewHolder>,
    ) {
        suspend fun run() = loader.adapter.loadSourceBitmap(aiFile, holderRef.get())
    }

    /**
     * Only the first page's file is used for detection.
     */
    class MlDetectJob(
        private val loader: FilterRenderHelper,
        private val pages: List<Pair<AiFile, BaseGroupAiFilter>>,
    ) {
        suspend fun run() = loader.adapter.detectAutoValue(pages[0].first)
    }

    /**
     * Returns without effect when the holder is gone or any of the pageCount files or filters is
     * missing. For example, position 4 with pageCount 2 reads aiFiles[4] and aiFiles[5], so a list
     * of 5 files returns here.
     */
    suspend fun run(scope: CoroutineScope) {
        val holder = holderRef.get() ?: return
        val alignedPosition = holder.safePosition()
        val PAGE_COUNT = pageCount
        val loadedFilePairs = ArrayList<Pair<AiFile, BaseGroupAiFilter>>()
        var pageIndex = 0
        while (pageIndex < PAGE_COUNT) {
            val file = loader.aiFiles.getOrNull(alignedPosition + pageIndex) ?: return
            val filter = loader.cacheManager.getFilter(file) ?: return
            loadedFilePairs.add(Pair(file, filter))
            pageIndex++
        }
        // pageCount must be at least 1, since the first pair is read. The first page's filter
        // decides the path for every page.
        val primaryFilter = loadedFilePairs[0].second
        val isWatermarkFilter = primaryFilter.isAiFilter()
        val zoomLayout = holder.paperLayout
        // The scan effect is kept only for an AI filter on several pages or in id mode; every
        // other case turns it off.
        if (!isWatermarkFilter || (PAGE_COUNT == 1 && !loader.adapter.isIdMode())) {
            zoomLayout.showScanEffect = false
            zoomLayout.postInvalidate()
        }
        // Null existing drawables make the later bind set bitmaps directly instead of
        // transitioning.
        val existingDrawables = if (forceReload) null else zoomLayout.imageDrawables
        if (forceReload && PAGE_COUNT == 1) {
            val firstAiFile = loadedFilePairs[0].first
            withContext(Dispatchers.Default, FirstPageReloadTask(holder, loader, alignedPosition, firstAiFile))
        }
        // All decodes start together on IO. Detection runs beside them only for a single page with
        // an MlDetectFilter; otherwise the value is 0.0f.
        val bitmapJobs = loadedFilePairs.map { pair ->
            scope.async(Dispatchers.IO) { BitmapLoadJob(loader, pair.first, holderRef).run() }
        }
        val mlDetectionResult = if (PAGE_COUNT == 1 && primaryFilter is MlDetectFilter) {
            scope.async(Dispatchers.Default) { MlDetectJob(loader, loadedFilePairs).run() }
        } else null
        val loadedBitmaps = bitmapJobs.awaitAll()
        val mlDetections = if (mlDetectionResult != null) mlDetectionResult.await() else 0.0f
        // The holder may have been collected while the decodes were awaited.
        val liveHolder = holderRef.get() ?: return
        // Failures while binding source pages are logged and swallowed, so rendering continues.
        try {
            // Show the unfiltered pages while the holder still shows the same position
            if (liveHolder.safePosition() == alignedPosition && (forceReload || !liveHolder.paperLayout.isAnimating())) {
                // Reshapes each entry into (file, (filter, bitmap)).
                val sourcePages = loadedFilePairs.zip(loadedBitmaps).map { (pair, bitmap) ->
                    Pair(pair.first, Pair(pair.second, bitmap))
                }
                loader.bindSourceBitmaps(liveHolder, initialTag, sourcePages)
            }
        } catch (e: Exception) {
            ErrorLogger.log("frghg", e)
        }
        // After the source pages are bound, work stops if the holder now shows another item.
        if (liveHolder.itemView.getTag() != initialTag) return
        // True when no page has an AI result for its filter type yet.
        val noneRendered = loadedFilePairs.none { (file, filter) -> file.hasAiResult(loader.activity, filter.filterType()) }
        if (noneRendered && PAGE_COUNT > 1 && primaryFilter.isAiFilter()) {
            withContext(Dispatchers.Main) { HolderRefreshJob(holderRef, loader).run() }
        }
        val aiFiles = loadedFilePairs.map { it.first }
        // renderDone carries everything the bind step needs. Invoking it with null requests
        // renders without AI data.
        val renderDone = RenderDoneCallback(loader, holderRef, pageCount, alignedPosition, primaryFilter, initialTag, loadedFilePairs, loadedBitmaps, existingDrawables, noneRendered)
        val filterType = primaryFilter.filterType()
        val isSinglePage = aiFiles.size == 1
        val activity = loader.activity
        // A single page finishes at once when its filter output is cached, when the filter is an
        // AutoFilter (after receiving the detection value), or when the filter is not an AI
        // filter.
        if (isSinglePage) {
            if (aiFiles[0].hasCachedFilter(activity, filterType.name)) {
                renderDone.invoke(initialTag, null)
                return
            }
            if (primaryFilter is AutoFilter) {
                primaryFilter.setAutoValue(mlDetections)
                renderDone.invoke(initialTag, null)
                return
            }
            if (!primaryFilter.isAiFilter()) {
                renderDone.invoke(initialTag, null)
                return
            }
        }
        if (primaryFilter.isAiFilter()) {
            val adapter = loader.adapter
            val idMode = adapter.isIdMode()
            val requests = ArrayList<RaiFilterData>()
            val cacheManager = loader.cacheManager
            // One request per file, capped at previewSize * 2 and marked as not yet running.
            for (aiFile in aiFiles) {
                val maxSize = loader.previewSize * 2
                val request = buildRaiFilterData(aiFile, cacheManager.context, filterType)
                if (request != null) {
                    request.isRequesting = false
                    request.maxSize = maxSize
                    request.isIdMode = idMode
                    requests.add(request)
                }
            }
            // If any file yields no request, the whole AI path is dropped. For example, 2 files
            // with 1 request finish with null.
            if (requests.size != aiFiles.size) {
                renderDone.invoke(initialTag, null)
            } else {
                val uniqueKeys = aiFiles.map { raiUniqueKey(it, filterType) }
                // A single page that already has an AI result finishes with the requests and sends
                // nothing new.
                if (isSinglePage && aiFiles[0].hasAiResult(activity, filterType)) {
                    renderDone.invoke(initialTag, requests)
                } else {
                    // A page is already being processed: mark the requests as running and only show the loading state
                    for (uniqueKey in uniqueKeys) {
                        // A key counts as in progress when either cacheManager.processingKeys or
                        // CropCache.pendingKeys holds it. The first such key ends the loop and the
                        // method, so no new request is sent.
                        if (!cacheManager.processingKeys.contains(uniqueKey) && !CropCache.pendingKeys.contains(uniqueKey)) {
                            continue
                        }
                        for (request in requests) {
                            request.isRequesting = true
                        }
                        if (isSinglePage) {
                            requests[0].autoValue = mlDetections
                        }
                        val currentHolder = holderRef.get()
                        if (currentHolder != null) {
                            loader.scope.launch(Dispatchers.Main, block = AiLoadingTask(loader, currentHolder, filterType))
                        }
                        renderDone.invoke(initialTag, requests)
                        return
                    }
                    // Keeps request timestamps strictly increasing
                    var requestTime = System.currentTimeMillis()
                    // UniqueTime.lastTime is shared across jobs. If the clock reads 1000 and
                    // lastTime is already 1000, this request gets 1001 and stores it.
                    val lastTime = UniqueTime.lastTime
                    if (requestTime > lastTime) {
                        UniqueTime.lastTime = requestTime
                    } else {
                        requestTime = lastTime + 1L
                        UniqueTime.lastTime = requestTime
                    }
                    // Callbacks hold the adapter and holder weakly. The listener combines a holder
                    // tag check with a result handler, and the result handler ends in renderDone.
                    val adapterRef = WeakReference(adapter)
                    val tagCheck = HolderTagCheck(2, holderRef, adapterRef, initialTag)
                    val resultHandler = AiResultHandler(holderRef, adapterRef, initialTag, isSinglePage, requests, mlDetections, filterType, renderDone)
                    val requestListener = AiRequestListener(tagCheck, loader, requests, uniqueKeys, requestTime, primaryFilter, resultHandler)
                    // A single page uses the single request call. Several pages send a copy of the
                    // request list through FilterListenerAdapter.
                    if (isSinglePage) {
                        CropCache.requestSingle(activity, requests[0], requestListener)
                    } else {
                        CropCache.requestBatch(activity, ArrayList(requests), FilterListenerAdapter(requestListener))
                    }
                }
            }
        } else {
            // A multi-page non-AI filter renders directly without requests.
            renderDone.invoke(initialTag, null)
        }
    }
}
