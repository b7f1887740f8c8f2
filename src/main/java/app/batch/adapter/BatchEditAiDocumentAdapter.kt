/*
 * Shows a grid of document pages, each with a thumbnail that has the chosen batch filter, the
 * adjustment overlays and the page's watermark edits applied, plus a zero-padded page number, a
 * filter badge and a loading animation. The activity drives the adapter through updateFilter,
 * updateOverlays and resetBatch, which send integer payloads to onBindViewHolder, and these route
 * to bindHolder or bindItem. bindItem stamps each holder with a unique tag and launches a
 * coroutine; every asynchronous result checks that tag before it touches the view, so a rebound
 * holder never shows a stale image. Filter tasks run through CropCache, and each page that
 * finishes is recorded in the shared successBits set until every page is done and the activity is
 * told.
 */
package app.batch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.AdjustFilterModel
import app.filter.AdjustFilterUtils
import app.ai.file.NetFilterBitmapLoader
import app.ai.file.applyEditToBitmap
import app.ai.file.createFilterCacheKey
import app.ai.file.createFilterParams
import app.ai.file.resizeAiImage
import app.filter.group.BaseGroupAiFilter
import app.ai.filter.CropCache
import app.ai.filter.RetryCallback
import aitask.TaskOptions
import app.ai.filter.TransferState
import app.pack.MonotonicClock
import com.airbnb.lottie.LottieAnimationView
import app.util2.MiscUtils
import app.filter.FilterType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger2
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.utils.bindingPosition
import java.util.BitSet
import java.util.concurrent.atomic.AtomicReference

/**
 * Binds AiFile pages to grid cells; the activity is both the coroutine scope for image work and
 * the listener that hears about batch success or failure.
 */
class BatchEditAiDocumentAdapter(
    val activity: BatchEditAiDocumentActivity,

    private val listener: BatchEditAiDocumentActivity
) : RecyclerView.Adapter<BatchEditAiDocumentAdapter.ItemViewHolder>() {

    /**
     * Pages shown, indexed by adapter position; judgeAllSuccess compares the count of finished
     * pages against its size.
     */
    var items: ArrayList<AiFile> = ArrayList()
    /**
     * Batch filter type; when set it overrides each page's own group filter type in bindItem, and
     * null means each page keeps its own filter.
     */
    var filter: FilterType? = null
    /**
     * Adjustment values restored onto every page's filter after it is built and again after a
     * network result arrives.
     */
    var overlays: ArrayList<AdjustFilterModel>? = null
    var secondaryOverlays: ArrayList<AdjustFilterModel>? = null
    /**
     * Pixel size used for both width and height when thumbnails and filter results are loaded.
     */
    var thumbnailSaveWidth: Int
    /**
     * When true, setAnimating only ever hides the loading animation.
     */
    var animationsDisabled: Boolean = false
    private val inflater = LayoutInflater.from(activity)

    /** The screen the list belongs to, as the adapter's jobs read it. */
    val context: Context
        get() = activity

    /**
     * Set once the first filter failure has been reported, so onFilterFailed fires only once per
     * batch; resetBatch and updateFilter clear it, and while it is false bindItem starts a filter
     * task for any page without output, whatever the task's progress.
     */
    var judgeRunning: Boolean = false
    /**
     * One bit per page position that has finished filtering; it stays null until resetBatch or a
     * filter change in updateFilter creates it, and until then judgeAllSuccess does nothing.
     */
    var successBits: AtomicReference<BitSet>? = null

    /**
     * Large screens size thumbnails from the display width instead of the dimension resource: 0.25
     * * 1.75 = 0.4375, so a 1600 px wide display gives 700 px.
     */
    init {
        this.thumbnailSaveWidth = activity.resources.getDimensionPixelSize(R.dimen.a72)
        val isLargeScreen = MiscUtils.isLargeScreen(activity)
        if (isLargeScreen) {
            this.thumbnailSaveWidth = (activity.resources.displayMetrics.widthPixels * 0.25f * 1.75f).toInt()
        }
    }

    /**
     * Payload 0 or 5 cancels the running job and rebinds the image on a later main-thread pass; 4
     * rebinds the image at once; 1 does a full bind that also resets the number and the shown
     * flag; 2 only cancels the job; 3 only stops the animation. Any other payload is ignored.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: MutableList<Any?>) {
        if (payloads.isEmpty()) {
            bindHolder(holder)
            return
        }
        for (payload in payloads) {
            if (payload as? Int == 0 || payload as? Int == 5) {
                // The posted block uses the position from this call, not the one the holder has
                // when the block runs.
                activity.launch(Dispatchers.Main) {
                    holder.job?.cancel()
                    bindItem(holder, position)
                }
            } else if (payload as? Int == 4 || payload as? Int == 5) {
                bindItem(holder, position)
            } else if (payload as? Int == 1) {
                holder.job?.cancel()
                bindHolder(holder)
            } else if (payload as? Int == 2) {
                holder.job?.cancel()
            } else if (payload as? Int == 3) {
                setAnimating(holder, false)
            }
        }
    }

    /**
     * Records that the page at this position finished and tells the listener once the number of
     * set bits equals the page count; for example, with 3 pages, setting bits 0, 1 and 2 gives a
     * cardinality of 3. Setting a bit that is already set does not raise the count, and any
     * exception is only printed.
     */
    private fun judgeAllSuccess(position: Int) {
        try {
            val atomicRef = successBits
            if (atomicRef != null) {
                // Marks the position as done without losing concurrent updates
                while (true) {
                    val oldValue = atomicRef.get()
                    // The BitSet is cloned and swapped in whole, because BitSet itself is not
                    // thread safe; if another thread swapped first, the loop retries with the
                    // newer set.
                    val newValue = oldValue.clone() as BitSet
                    newValue.set(position)
                    if (atomicRef.compareAndSet(oldValue, newValue)) {
                        break
                    }
                }
            }
            val bitsRef = successBits
            if (bitsRef == null) {
                return
            }
            val bitSet = bitsRef.get()
            val doneCount = bitSet?.cardinality()
            if (doneCount == items.size) {
                listener.onAllFilterSuccess()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the new overlays and sends payload 5 for every page, which cancels each holder's job
     * and rebinds its image on the main thread.
     */
    fun updateOverlays(overlays: ArrayList<AdjustFilterModel>?, fullRefresh: Boolean) {
        this.overlays = overlays
        if (fullRefresh) {
            notifyItemRangeChanged(0, items.size, 5)
        } else {
            notifyItemRangeChanged(0, items.size, 5)
        }
    }

    /**
     * Works out the page's filter, sets the badge and animation from the cached task state, then
     * launches a job that shows the plain thumbnail, starts or reuses the filter task, and finally
     * shows the filtered, watermarked image.
     */
    fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // The tag must differ on every bind, so when the clock has not moved past the last stamp
        // the stamp is bumped instead: with lastTime 1000 and a current time of 1000, uid becomes
        // 1001 and the tag for position 3 is "3 1001".
        var uid = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        if (uid > lastTime) {
            MonotonicClock.lastTime = uid
        } else {
            uid = lastTime + 1
            MonotonicClock.lastTime = uid
        }
        val tag = "$position $uid"
        holder.imageView.tag = tag
        val filter_ = filter
        if (filter_ != null) {
            item.filterData?.groupFilterType = Logger2.createFilter(activity, filter_).type
        }
        val groupType_ = item.filterData?.groupFilterType
        var adjustFilter: BaseGroupAiFilter? = null
        if (groupType_ != null) {
            adjustFilter = Logger2.createFilter(activity, groupType_)
        }
        val filterParamsMaps = item.filterData?.adjustParams
        // The page's own filter is kept only if it has saved adjustment parameters; otherwise it
        // is dropped and the fallback below is used.
        adjustFilter?.run {
            if (filterParamsMaps != null) {
                filterParamsMaps.forEach { (key, value) ->
                    setFilterValue(key, value.percentValue)
                }
            } else {
                adjustFilter = null
            }
        }
        // Fallback order: the page's adjusted filter, then a new filter of the batch type, then
        // RAW when no batch filter is set.
        val adapterFilter: BaseGroupAiFilter = (adjustFilter ?: Logger2.createFilter(activity, filter_ ?: FilterType.RAW))

        val adjustFilters = overlays
        if (adjustFilters != null) {
            // A copy of the overlay list is passed.
            AdjustFilterUtils.restoreAdjustValues(
                adapterFilter, ArrayList(
                    adjustFilters
                )
            )
        }

        val filterIcon = holder.filterIcon
        // Badge and animation state before the job runs: hidden with no animation for no or an
        // unsupported filter, a type-specific badge when output already exists, and otherwise an
        // animation unless a cached task has already made progress while a failure has been
        // reported.
        if (filter_ == null || !Logger2.isSupported(filter_)) {
            filterIcon.visibility = View.GONE
            setAnimating(holder, false)
        } else if (item.hasFilterOutput(activity, filter_)) {
            filterIcon.visibility = View.VISIBLE
            when (filter_) {
                FilterType.NO -> filterIcon.setImageResource(R.drawable.icon_bulb_filled)
                FilterType.NO_WATERMARK -> filterIcon.setImageResource(R.drawable.icon_clothes_filled)
                else -> filterIcon.setImageResource(R.drawable.icon_heart_filled)
            }
            setAnimating(holder, false)
        } else {
            filterIcon.visibility = View.GONE
            val netTaskItem = CropCache.get(item.createFilterCacheKey(filter_))
            val judge = netTaskItem == null || netTaskItem.state is TransferState.Processing || netTaskItem.progress <= 0 || !judgeRunning
            if (judge) {
                setAnimating(holder, true)
            } else {
                setAnimating(holder, false)
            }
        }

        Logger2.log("testBatch onBindViewHolder: $tag ${adapterFilter.type}")

        holder.job?.cancel()
        // The job runs on the main thread and moves only filter application to Default and file
        // loading to IO.
        holder.job = activity.launch(Dispatchers.Main) {
            val hasOutput = item.hasFilterOutput(activity, adapterFilter.type)
            holder.filterItem = adapterFilter
            val saveWidth = thumbnailSaveWidth
            // No thumbnail for the page means nothing is shown and no filter task starts.
            val bitmapFromAiImageFile = item.resizeAiImage(
                activity, saveWidth, saveWidth
            ) ?: return@launch

            // The tag changes when the holder is rebound, so stale results are not shown
            if (holder.imageView.tag == tag && !hasOutput && !holder.bound) {
                holder.imageView.setImageBitmap(bitmapFromAiImageFile)
                holder.bound = true
            }

            val width: Int = bitmapFromAiImageFile.width
            val height = bitmapFromAiImageFile.height
            val isCropPic: Boolean = item.hasCropFile(activity)
            Logger2.log("testBatch $tag getCropBitmap width: $width height: $height isCropPic: $isCropPic")

            val currentFilter = holder.filterItem
            // Filters that are not cachable are applied on the page's thumbnail directly, without
            // a CropCache task.
            if (currentFilter == null || !currentFilter.isCachable()) {
                setAnimating(holder, false)
                holder.filterIcon.visibility = View.GONE
                withContext(Dispatchers.Default) {
                    holder.filterItem?.applyBitmap(bitmapFromAiImageFile, null)
                }
            } else {
                when (currentFilter.type) {
                    FilterType.NO -> holder.filterIcon.setImageResource(R.drawable.icon_bulb_filled)
                    FilterType.NO_WATERMARK -> holder.filterIcon.setImageResource(R.drawable.icon_clothes_filled)
                    else -> holder.filterIcon.setImageResource(R.drawable.icon_heart_filled)
                }

                val filterTask_ = CropCache.get(item.createFilterCacheKey(currentFilter.type))
                Logger2.log("testBatch ${holder.imageView.tag} isHasNetFilterPic: ${currentFilter.type} isProcessing: ${filterTask_?.let { it.state is TransferState.Processing }}")

                // A task is started when the page has no output yet and there is no cached task,
                // the task is still processing, it has made no progress, or no failure has been
                // reported; after starting it the job returns, and the callbacks finish the image.
                if ((filterTask_ == null || filterTask_.state is TransferState.Processing || filterTask_.progress <= 0 || !judgeRunning) && !hasOutput) {
                    // Throws if createFilterParams returns null for this page and type.
                    val calculatedFilterParams = item.createFilterParams(activity, currentFilter.type)!!
                    calculatedFilterParams.failed = false
                    CropCache.start(activity, calculatedFilterParams, object :
                        RetryCallback(false) {
                        override fun onComplete(success: Boolean) {
                            if (currentFilter.isCachable() && holder.imageView.tag == tag && success) {
                                holder.filterIcon.visibility = View.VISIBLE
                            }
                            val currentFilterTask =
                                CropCache.get(item.createFilterCacheKey(currentFilter.type))
                            // Returns when the cached task exists and is still in its initial
                            // state, or when the run failed and no task is cached.
                            if (currentFilterTask != null && currentFilterTask.isInitial() || !success && currentFilterTask == null) {
                                return
                            }
                            if (holder.imageView.tag != tag) {
                                return
                            }
                            calculatedFilterParams.failed = !success

                            if (!success) {
                                setAnimating(holder, false)
                                // Locked on the adapter so concurrent failures report to the
                                // listener only once.
                                synchronized(this@BatchEditAiDocumentAdapter) {
                                    if (!judgeRunning) {
                                        judgeRunning = true
                                        listener.onFilterFailed()
                                    }
                                }
                            } else {
                                activity.launch(Dispatchers.Main) {
                                    val tagAfterFilter = holder.imageView.tag
                                    Logger2.log("testBatch onProcessEnd: $tagAfterFilter ${currentFilter.type}")
                                    // The filtered result is read from storage at thumbnail size
                                    // on IO, and nothing changes if it cannot be loaded.
                                    val maybeFilterBitmap = withContext(Dispatchers.IO) {
                                        NetFilterBitmapLoader(
                                            currentFilter.type, item, activity, thumbnailSaveWidth, thumbnailSaveWidth
                                        ).load()
                                    }
                                    if (maybeFilterBitmap == null) {
                                        return@launch
                                    }
                                    holder.filterItem?.setBitmap(maybeFilterBitmap)

                                    // Overlays are restored again because setBitmap replaces the
                                    // filter's source image.
                                    overlays?.let {
                                        AdjustFilterUtils.restoreAdjustValues(adapterFilter, ArrayList(it))
                                    }
                                    val filterBitmap = holder.filterItem?.filteredBitmap ?: bitmapFromAiImageFile

                                    val maybeFilterBitmapTag = holder.imageView.tag
                                    Logger2.log("testBatch onProcessEnd: $maybeFilterBitmapTag filterBitmap width: ${filterBitmap.width} height: ${filterBitmap.height}")
                                    // The tag is checked again after the IO load, since the holder
                                    // may have been rebound meanwhile.
                                    if (holder.imageView.tag != tag) {
                                        return@launch
                                    }
                                    val watermark = items[position].watermarkData

                                    val copy = items[position].applyEditToBitmap(
                                        activity, watermark, filterBitmap
                                    )
                                    holder.imageView.setImageBitmap(copy)
                                    setAnimating(holder, false)
                                }
                            }
                        }

                        // A cancelled task hides the badge and shows the animation again, but only
                        // if the holder still shows this bind.
                        override fun onCancel() {
                            if (currentFilter.isCachable() && holder.imageView.tag == tag) {
                                holder.filterIcon.visibility = View.GONE
                                setAnimating(holder, true)
                            }
                        }
                    })

                    // This second callback only feeds batch completion: each successful run marks
                    // its position in successBits.
                    val runCalculatedParamsSuccess = TaskOptions(true, object : RetryCallback(false) {
                        override fun onComplete(success: Boolean) {
                            Logger2.log("testBatch ${holder.imageView.tag} judgeAllSuccess isSuccess: $success")
                            if (success) {
                                judgeAllSuccess(position)
                            }
                        }

                        override fun onCancel() {
                        }
                    })
                    CropCache.run(activity, calculatedFilterParams, runCalculatedParamsSuccess)
                    return@launch
                }

                // Reached when no new task is needed: without output the filter runs locally,
                // otherwise the stored result is loaded and becomes the filter's source image.
                setAnimating(holder, false)
                if (!item.hasFilterOutput(activity, currentFilter.type)) {
                    holder.filterIcon.visibility = View.GONE
                    withContext(Dispatchers.Default) {
                        holder.filterItem?.applyBitmap(bitmapFromAiImageFile, null)
                    }
                } else {
                    holder.filterIcon.visibility = View.VISIBLE

                    val maybeFilterItemBitmap = withContext(Dispatchers.IO) {
                        NetFilterBitmapLoader(
                            currentFilter.type, item, activity, thumbnailSaveWidth, thumbnailSaveWidth
                        ).load()
                    }

                    if (maybeFilterItemBitmap != null) {
                        Logger2.log("testBatch ${holder.imageView.tag} getNetFiletBitmap it1.width: ${maybeFilterItemBitmap.width} it1.height: ${maybeFilterItemBitmap.height}")
                        currentFilter.setBitmap(maybeFilterItemBitmap)
                        holder.bound = true
                    }
                }
            }

            // A page whose supported filter already has output counts as finished here too, so
            // pages that were done before the batch started still complete the set.
            val adjustFilterBitmap_ = withContext(Dispatchers.Default) {
                val currentType = holder.filterItem?.type
                if (currentType != null && Logger2.isSupported(currentType)) {
                    if (items[position].hasFilterOutput(activity, currentType)) {
                        judgeAllSuccess(position)
                    }
                }
                holder.filterItem?.filteredBitmap ?: bitmapFromAiImageFile
            }
            if (holder.imageView.tag != tag) {
                return@launch
            }

            // Shows the filter result, or the plain thumbnail if the filter produced nothing, with
            // the page's watermark edits applied.
            setAnimating(holder, false)
            val watermark = items[position].watermarkData
            val copy = items[position].applyEditToBitmap(activity, watermark, adjustFilterBitmap_)
            holder.imageView.setImageBitmap(copy)
        }
    }

    /**
     * Chooses whether numbers count up from the first page or down from the last one.
     */
    var numberFromTop: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = inflater.inflate(R.layout.asd_item_ai_file_overlay, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Clears the holder's animation, image and shown flag so a reused cell starts blank.
     */
    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
        holder.loadingAnim.cancelAnimation()
        holder.loadingAnim.visibility = View.GONE
        holder.imageView.setImageBitmap(null)
        holder.bound = false
        val position = holder.bindingPosition
        if (position < 0 || position >= items.size) return

        val item = items[position]
        // Without a batch filter, the cached task of the item's own filter is dropped
        if (filter == null) {
            val cacheKey = item.filterData?.groupFilterType?.let {
                item.createFilterCacheKey(it)
            }
            cacheKey?.let { CropCache.remove(it) }
        }
    }

    /**
     * Holds the cell views plus per-bind state: whether an image has been shown, the filter built
     * for the page, and the running image job.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: AppCompatImageView = itemView.findViewById(R.id.iv)
        val numberText: AppCompatTextView = itemView.findViewById(R.id.numberTextview)!!
        val loadingAnim: LottieAnimationView = itemView.findViewById(R.id.loading)!!
        val filterIcon: AppCompatImageView = itemView.findViewById(R.id.filter_icon)!!
        /**
         * Once true, the plain thumbnail is no longer shown over a filtered one; bindHolder and
         * recycling reset it.
         */
        var bound: Boolean = false
        var filterItem: BaseGroupAiFilter? = null
        var job: Job? = null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        bindHolder(holder)
    }

    /**
     * Full bind: sets the page number, clears the shown flag and rebinds the image; positions
     * outside the list are skipped.
     */
    fun bindHolder(holder: ItemViewHolder) {
        holder.imageView.visibility = View.VISIBLE
        val position = holder.bindingPosition
        if (position >= 0 && position < items.size) {
            // For 12 pages at position 2, counting from the top gives "03" and from the bottom
            // gives "10"; numbers below 10 get a leading zero.
            val number = if (numberFromTop) holder.bindingAdapterPosition + 1 else items.size - holder.bindingAdapterPosition
            var text = number.toString()
            if (number < 10) {
                text = "0$number"
            }
            holder.numberText.text = text
            holder.bound = false
            bindItem(holder, position)
        }
    }

    /**
     * Starts a fresh batch with no failure reported and no page finished, then fully rebinds every
     * page through payload 1.
     */
    public fun resetBatch() {
        judgeRunning = false
        successBits = AtomicReference(BitSet(items.size))
        notifyItemRangeChanged(0, items.size, 1)
    }

    /**
     * A change of filter type clears the finished set; the same type keeps it, and either way
     * every page is rebound through payload 4.
     */
    fun updateFilter(netFilter: BaseGroupAiFilter?) {
        judgeRunning = false
        val isNotice = filter != netFilter?.type
        filter = netFilter?.type

        if (isNotice) {
            successBits = AtomicReference(BitSet(items.size))
        }
        notifyItemRangeChanged(0, items.size, 4)
    }

    /**
     * Does nothing when the animation's visibility already matches the request.
     */
    fun setAnimating(holder: ItemViewHolder, animating: Boolean) {
        val isAnimating = holder.loadingAnim.visibility == View.VISIBLE
        if (animating == isAnimating) {
            return
        }
        if (animating && !this.animationsDisabled) {
            holder.loadingAnim.visibility = View.VISIBLE
            if (holder.loadingAnim.isAnimating) {
                return
            }
            // Playback is posted so it starts after the view has become visible.
            holder.loadingAnim.post {
                holder.loadingAnim.playAnimation()
            }
        } else {
            holder.loadingAnim.cancelAnimation()
            holder.loadingAnim.visibility = View.GONE
        }
    }


}
