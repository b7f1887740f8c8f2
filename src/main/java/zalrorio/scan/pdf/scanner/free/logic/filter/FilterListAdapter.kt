/*
 * A horizontal strip of filter previews for one scanned document, with each row showing that
 * filter applied to a small thumbnail. The init block picks the filter list from purchase and
 * region checks. setAiFile then builds two shared base bitmaps, a normal one and an AI one, in a
 * background job. Binding starts a coroutine per holder that renders its filter through
 * cacheNetBitmap and sets the result only if the holder still shows the same position. Payload
 * binds with 0, NOTIFY_FILTER, NOTIFY_SELECTED or NOTIFY_DESELECTED redraw badges or one thumbnail
 * instead of the whole row.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import app.filter2.RemoveShadowFilter
import app.ai.file.cropAiImage
import app.ai.file.resizeAiImage
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import anim.AnimRunnable
import app.pack.MonotonicClock
import com.lib.classify.SimpleClassifier
import app.compat.FilterLabels.getAiFilterTitle
import app.compat.ViewUtils.setDebouncedClick as setClickAction
import app.dialogs.FilterClickAction
import app.filter.group.BaseGroupAiFilter
import app.filter.group.ReverseColorFilter
import filterlist.FilterGroups
import app.filter.cacheNetBitmap
import app.filter.FilterType
import app.log.Logger2
import app.logging.Logger2.log
import app.iap.IapRepo
import imaging.BitmapAiResize
import app.image.BitmapResize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.adapterPosition
import zalrorio.scan.pdf.scanner.free.utils.isPremiumUser
import app.fileutil.PrefsManager
import region.RegionTracker
import app.filedata.AppSettings

/**
 * context serves as the Android context and as the coroutine scope for every launch here.
 * showDarkIcons only affects which filter types are built, compactLayout picks the row layout and
 * default icon, and viewPager, when present, is poked once base thumbnails are ready.
 */
class FilterListAdapter(
    val context: FilterAdjustment,
    val fallbackContext: FilterAdjustment,
    val showDarkIcons: Boolean,
    val compactLayout: Boolean,
    val viewPager: ViewPager2?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Set by setAiFile. While it is null, binds leave thumbnails untouched and classification
     * through getAutoJude needs an explicit file.
     */
    var aiFile: AiFile? = null
    val items = ArrayList<BaseGroupAiFilter>()
    /**
     * -1 means no filter chosen yet; selectFilter replaces it with the index of the first matching
     * type.
     */
    var selectedPosition = -1
    /**
     * Both base bitmaps are written by the setAiFile job and read by every bind job without
     * locking. Shadow-removal and reverse-colour filters start from aiThumbnail, and all other
     * filters start from normalThumbnail.
     */
    private var normalThumbnail: Bitmap? = null
    private var aiThumbnail: Bitmap? = null
    /**
     * Cancelled and replaced on each setAiFile, so only the latest file finishes writing the
     * shared thumbnails.
     */
    private var aiFileJob: Job? = null
    /**
     * Minimum score from setAiFile, handed unchanged to cacheNetBitmap for every filter.
     */
    var aiThreshold: Float? = null
    /**
     * Payload codes read by the three-argument onBindViewHolder. Payload 0, sent by selectFilter,
     * is handled there like NOTIFY_SELECTED.
     */
    val NOTIFY_FILTER = 1
    val NOTIFY_SELECTED = 2
    val NOTIFY_DESELECTED = 3
    /**
     * When true, the NO_WATERMARK row shows its watermark label while that row is not selected.
     */
    var watermarkRemoved = false

    init {
        items.clear()
        // After the if/else, hasSubscription is true exactly when shouldShowPurchase(true) is true
        // or the region supports subscriptions. Both branches only rewrite it to that value.
        var hasSubscription = IapRepo.getInstance(context).shouldShowPurchase(true)
        if (!hasSubscription && !RemoteConfig.getInstance().isSupportSubscriptionRegion(context)) {
            hasSubscription = false
        } else {
            val timestamp = RemoteConfig.getInstance().getTimestamp()
            // firstSeenTime is written only while still null, so the first recorded timestamp is
            // kept across adapters.
            if (RegionTracker.firstSeenTime == null) {
                RegionTracker.firstSeenTime = timestamp
            }
            hasSubscription = true
        }
        // Each returned type becomes one row, in the returned order, so row indices match this
        // list.
        val adapterResources = FilterGroups.getFilterTypes(hasSubscription, showDarkIcons)
        for (bitmapType in adapterResources) {
            items.add(Logger2.createFilter(context, bitmapType))
        }
        val dispatchers = RemoteConfig.getInstance()
        // Same condition as the first check, evaluated again. When it holds, it also reads premium
        // status for the watermark row and sets the two stored flags.
        if (IapRepo.getInstance(context).shouldShowPurchase(true) || dispatchers.isSupportSubscriptionRegion(context)) {
            val timestamp = RemoteConfig.getInstance().getTimestamp()
            if (RegionTracker.firstSeenTime == null) {
                RegionTracker.firstSeenTime = timestamp
            }
            watermarkRemoved = isPremiumUser(context)
            val settings = AppSettings.getInstance(context)
            settings.cachedFlag = true
            PrefsManager.getInstance(settings.context).putBoolean("pb_isnwfnt", true)
        }
    }


    interface FilterSelectionListener {
        fun onFilterSelected(
            oldFilter: BaseGroupAiFilter,
            newFilter: BaseGroupAiFilter,
            animate: Boolean = false,
            save: Boolean = false
        )
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.image_preview)
        val label: AppCompatTextView = itemView.findViewById(R.id.text_name)
        val iconView: AppCompatImageView = itemView.findViewById(R.id.image_icon)
        val lockOverlay: View = itemView.findViewById(R.id.image_pro)
        val downloadIcon: AppCompatImageView = itemView.findViewById(R.id.image_download)
        val watermarkText: AppCompatTextView = itemView.findViewById(R.id.image_fWater)
        val aiIcon: AppCompatImageView = itemView.findViewById(R.id.image_fAi)
        var thumbnailJob: Job? = null
        var thumbnailLoaded = false
    }

    companion object {
        @JvmStatic
        suspend fun classifyAiScore(adapter: FilterListAdapter, aiFile: AiFile): Float {
            // The image is cropped to a fixed 384x384 input before classification.
            val bitmap = aiFile.cropAiImage(
                adapter.context, 384,
                384
            )
            var filerAdapter = adapter.context
            var result = 1f
            try {
                // Three outcomes reach the caller: -1 when no model path is available, the
                // classifier's value on success, and 1 when anything throws.
                var modelPath = Logger2.modelPath(filerAdapter)
                if (modelPath == null) {
                    result = -1f
                } else {
                    result = SimpleClassifier.classifyBitmap(
                        bitmap,
                        modelPath
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logError("tfmde", e)
                result = 1f
            }
            return result
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /** The document score of [file], or of the adapter's file when null; null with neither. */
    suspend fun getAutoJude(file: AiFile?): Float? = (file ?: aiFile)?.let { classifyAiScore(this, it) }


    @SuppressLint("NotifyDataSetChanged")
    fun setAiFile(aiFile: AiFile, minScore: Float?, cropBitmap: Bitmap?) {
        this.aiFile = aiFile
        try {
            aiFileJob?.cancel()
            aiFileJob =
                context.launch(Dispatchers.IO) {
                    // Thumbnail side is one fifth of screen width. For example, 1080 px gives 216
                    // px, so without a crop the image is decoded at 432x432 and then scaled to
                    // 216.
                    val resourceAdapterHolder = context.resources.displayMetrics.widthPixels / 5
                    // Until the job reaches the AI resize below, aiThumbnail is the raw crop, or
                    // null when no crop was given.
                    aiThumbnail = cropBitmap
                    aiThreshold = minScore
                    val resourcePickerDialog =
                        cropBitmap
                            ?: aiFile.resizeAiImage(
                                context,
                                2 * resourceAdapterHolder,
                                2 * resourceAdapterHolder
                            )
                    normalThumbnail = withContext(
                        Dispatchers.IO
                    ) {
                        BitmapResize(
                            resourcePickerDialog,
                            resourceAdapterHolder
                        )
                    }
                    aiThumbnail = withContext(Dispatchers.IO) {
                        BitmapAiResize(
                            resourcePickerDialog,
                            resourceAdapterHolder
                        )
                    }
                    // Reassigned inside the job so that aiFile matches the bitmaps just built,
                    // even if another call changed it meanwhile.
                    this@FilterListAdapter.aiFile = aiFile
                    if (viewPager != null) {
                        // Posted to the view pager's queue so the follow-up work runs on the UI
                        // thread after both bitmaps exist.
                        viewPager.post(AnimRunnable(this@FilterListAdapter, 23))
                    }
                }
        } catch (t: Throwable) {
            ErrorLogger.logError(
                "sgxcccvwr",
                t
            )
        }
    }

    /**
     * When refresh is false, only selectedPosition changes and no row is redrawn. Unknown types leave
     * the selection unchanged.
     */
    fun selectFilter(groupFilterType: FilterType, refresh: Boolean) {
        val groupFilterSize =
            this.items.size
        // Only the first row whose type matches is selected. For example, with selection at 2 and
        // the match at 5, rows 2 and 5 get payload 0 and only their badges are redrawn.
        var i = 0
        while (i < groupFilterSize) {
            if (groupFilterType == this.items[i].type) {
                val previous = this.selectedPosition
                this.selectedPosition = i
                if (refresh) {
                    notifyItemChanged(previous, 0)
                    notifyItemChanged(
                        this.selectedPosition,
                        0
                    )
                    return
                }
                return
            }
            i++
        }
    }

    /** Marks [groupFilterType] as the chosen filter, as [selectFilter] does. */
    fun applyFilterType(groupFilterType: FilterType, refresh: Boolean) = selectFilter(groupFilterType, refresh)

    /**
     * Sets every badge and icon for one row from selection, connectivity, purchase state and
     * cached filter output. Rows whose type Logger2.isSupported rejects get all four badges hidden
     * and no activated state.
     */
    fun updateItemState(holder: FilterViewHolder, position: Int, supportLatestPlugins: Boolean) {
        if (position == selectedPosition) {
            holder.iconView.isSelected = true
            holder.label.isSelected = true
        } else {
            holder.iconView.isSelected = false
            holder.label.isSelected = false
        }
        val currentThumbnail = items[position]
        val fileByUri = Logger2.isSupported(currentThumbnail.type)
        if (fileByUri) {
            val isSelected = position == selectedPosition
            val isWaterItem = items[position].type == FilterType.NO_WATERMARK
            // Example: a NO_WATERMARK row, with watermarkRemoved true and not selected, shows the
            // watermark label and hides the download, AI and lock badges.
            val shouldShowWater = isWaterItem && watermarkRemoved && !isSelected
            val manager =
                this.context.getSystemService("connectivity") as ConnectivityManager
            val activeNetwork = manager.activeNetwork
            val networkCapabilities = manager.getNetworkCapabilities(activeNetwork)

            // Online means Wi-Fi or cellular transport and the caller passing true. Otherwise the
            // row counts as available only if aiFile already holds output for this filter type.
            // NOTIFY_DESELECTED passes false, so those rows always use the cached-output test.
            val isOnline: Boolean
            isOnline = if (networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) &&
                supportLatestPlugins
            ) {
                true
            } else {
                aiFile?.hasFilterOutput(
                    this.context,
                    currentThumbnail.type
                ) == true
            }


            val shouldShowPurchase =
                IapRepo.getInstance(context)
                    .shouldShowPurchase(true)
            val isAiEnabled = items[position].type == FilterType.AI

            if (isSelected || !shouldShowWater) {
                holder.watermarkText.visibility = View.GONE
            } else {
                holder.watermarkText.visibility = View.VISIBLE
            }

            if (isOnline || shouldShowWater) {
                holder.downloadIcon.visibility = View.GONE
            } else {
                holder.downloadIcon.visibility = View.VISIBLE
            }

            if (isOnline && !isSelected && !shouldShowWater && isAiEnabled) {
                holder.aiIcon.visibility = View.VISIBLE
            } else {
                holder.aiIcon.visibility = View.GONE
            }

            // The lock shows only on the selected row, when it is available and
            // shouldShowPurchase(true) is false.
            if (!isOnline || !isSelected || shouldShowPurchase) {
                holder.lockOverlay.visibility = View.GONE
            } else {
                holder.lockOverlay.visibility = View.VISIBLE
            }

            // The selected AI row gets its own icon. All other rows get the layout's default icon.
            if (isAiEnabled && isSelected) {
                holder.iconView.setImageResource(R.drawable.ic_neutral_dark_legacy)
            } else if (compactLayout) {
                holder.iconView.setImageResource(R.drawable.ic_drawable_lib_legacy)
            } else {
                holder.iconView.setImageResource(R.drawable.ic_neutral_d_legacy)
            }
            // The activated state marks the AI row in both icon and label, whether or not it is
            // selected.
            holder.iconView.isActivated = isAiEnabled
            holder.label.isActivated = isAiEnabled
        } else {
            if (compactLayout) {
                holder.iconView.setImageResource(R.drawable.ic_drawable_lib_legacy)
            } else {
                holder.iconView.setImageResource(R.drawable.ic_neutral_d_legacy)
            }
            holder.iconView.isActivated = false
            holder.label.isActivated = false
            holder.lockOverlay.visibility = View.GONE
            holder.aiIcon.visibility = View.GONE
            holder.watermarkText.visibility = View.GONE
            holder.downloadIcon.visibility = View.GONE
        }
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        var currentTimeMillis = System.currentTimeMillis()
        // Keeps MonotonicClock.lastTime strictly increasing. When the wall clock has not moved
        // past it, the stored value is bumped by 1 and used instead, so the elapsed time logged
        // below is never negative.
        val forwardTime = if (currentTimeMillis > MonotonicClock.lastTime) {
            MonotonicClock.lastTime = currentTimeMillis;
            currentTimeMillis
        } else {
            MonotonicClock.lastTime += 1;
            MonotonicClock.lastTime
        }
        if (payloads.isEmpty()) {
            // With no payload, the base adapter forwards to the two-argument onBindViewHolder for
            // a full bind.
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.get(0) is Int && holder is FilterViewHolder) {
            // Only the first payload is read, even when RecyclerView merged several.
            val payloadAction = payloads.get(0);
            if (payloadAction == 0) {
                updateItemState(holder, position, true)
            } else if (
                payloadAction == NOTIFY_FILTER
            ) {
                log("testFilterList  onBindViewHolder payloads NOTIFY_FILTER pos $position")
                if (position < 0 || position >= items.size) {
                    return
                }
                val holder: FilterViewHolder = holder
                // Any earlier render for this holder is cancelled, so two jobs cannot race to set
                // its image.
                holder.thumbnailJob?.cancel()
                holder.thumbnailJob = context.launch(Dispatchers.Default) {
                    val fA = this@FilterListAdapter.items[position]
                    val baseBitmap = if ((fA is RemoveShadowFilter) || (fA is ReverseColorFilter)) {
                        this@FilterListAdapter.aiThumbnail
                    } else {
                        this@FilterListAdapter.normalThumbnail
                    }
                    val localAiFile = this@FilterListAdapter.aiFile
                    if (baseBitmap != null && localAiFile != null) {
                        withContext(Dispatchers.IO) {
                            cacheNetBitmap(
                                fA,
                                localAiFile,
                                this@FilterListAdapter.context,
                                baseBitmap,
                                this@FilterListAdapter.aiThreshold,
                                this@FilterListAdapter
                            )
                        }
                    }
                    // The holder may have been recycled to another row while filtering ran. The
                    // image is set only if it still shows this position.
                    if (adapterPosition(holder) == position) {
                        holder.thumbnailLoaded = true
                        var localBitmap =
                            if (fA.isCachable()) fA.bitmap else fA.filteredBitmap
                        withContext(Dispatchers.Main) {
                            if (localBitmap != null) {
                                holder.thumbnail.setImageBitmap(localBitmap)
                            } else {
                                holder.thumbnail.setImageBitmap(baseBitmap)
                            }
                        }
                    }
                }
                // The badges are refreshed at once, while the thumbnail job is still running.
                updateItemState(holder, position, true)
                var now = System.currentTimeMillis()
                val realMillis = if (now > MonotonicClock.lastTime) {
                    MonotonicClock.lastTime = now
                    now
                } else {
                    MonotonicClock.lastTime += 1
                    MonotonicClock.lastTime
                }
                log("testFilterList  onBindViewHolder payloads NOTIFY_FILTER pos $position end ${realMillis - forwardTime}")
            } else if (payloadAction == NOTIFY_SELECTED) {
                updateItemState(holder, position, true)
            } else if (payloadAction == NOTIFY_DESELECTED) {
                updateItemState(holder, position, false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutRes =
            if (compactLayout) R.layout.fragment_aiinfobalancewidget_legacy else R.layout.fragment_aiinfopro_legacy
        var currentTimeMillis = System.currentTimeMillis()
        // Advances the shared clock the same way as the bind methods, by wall time or by 1 if wall
        // time has not moved.
        if (currentTimeMillis > MonotonicClock.lastTime) {
            MonotonicClock.lastTime = currentTimeMillis
        } else {
            currentTimeMillis = MonotonicClock.lastTime + 1
            MonotonicClock.lastTime = currentTimeMillis
        }
        val view = inflater.inflate(layoutRes, parent, false)
        return FilterViewHolder(view)
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        val container: FilterViewHolder
        if (holder is FilterViewHolder) {
            container = holder
            // Uses the holder's current adapter position, not the position parameter, and skips
            // the bind when that falls outside items.
            val adapterPosition = adapterPosition(container)
            if (adapterPosition >= 0 && adapterPosition < items.size) {
                container.thumbnailJob?.cancel()
                container.thumbnailJob = context.launch(Dispatchers.Default) {
                    val localAiFile = aiFile
                    val groupFilter = items[adapterPosition]
                    val baseBitmap = if ((groupFilter is RemoveShadowFilter) || (groupFilter is ReverseColorFilter)) {
                        aiThumbnail
                    } else {
                        normalThumbnail
                    }
                    if (baseBitmap != null && localAiFile != null) {
                        // The unfiltered base is shown only before any filtered image has reached
                        // this holder, so a rebind does not flash back to the raw thumbnail.
                        if (!container.thumbnailLoaded) {
                            withContext(Dispatchers.Main) {
                                container.thumbnail.setImageBitmap(baseBitmap)
                            }
                        }
                        withContext(Dispatchers.IO) {
                            cacheNetBitmap(
                                groupFilter,
                                localAiFile,
                                context,
                                baseBitmap,
                                aiThreshold,
                                this@FilterListAdapter
                            )
                        }
                        // Same stale-holder check as the payload path: the result is dropped if
                        // the holder moved to another row during filtering.
                        if (adapterPosition(container) == adapterPosition) {
                            val finalBitmap =
                                if (groupFilter.isCachable()) groupFilter.bitmap else groupFilter.filteredBitmap
                            withContext(Dispatchers.Main) {
                                container.thumbnailLoaded = true
                                if (finalBitmap != null) {
                                    container.thumbnail.setImageBitmap(finalBitmap)
                                } else {
                                    container.thumbnail.setImageBitmap(baseBitmap)
                                }
                            }
                        }
                    }
                }
                // The label and badges are set synchronously, and the thumbnail arrives later from
                // the job.
                container.label.text =
                    getAiFilterTitle(context, items[adapterPosition].type)
                updateItemState(container, adapterPosition, true)
                // Each bind attaches a fresh debounced click action bound to this row's index and
                // holder.
                setClickAction(holder.itemView, FilterClickAction(this, adapterPosition, holder))
            }
        }
    }

}
