/*
 * Binds a list of media files to RecyclerView rows. Each row shows the file name, a date chosen by
 * the sort setting, a thumbnail or type icon, and either the menu and select buttons or a check
 * icon, depending on selection mode. For PDFs, the full bind first looks in a map of weakly held
 * PdfData keyed by path plus modified timestamp. On a miss it submits a render task to
 * PdfThumbnailCache with a ThumbnailCallback, which stores the result in that map and calls
 * bindStatus. updateSelectionMode keeps selection state here, mirrors it to the owning fragment
 * and redraws rows with the "sel" payload, while recycling a row cancels the render task for its
 * position.
 */
package app.files.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.dialog2.BaseActivity
import app.enums.SortField
import app.filedata.AppSettings
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import java.text.SimpleDateFormat
import java.util.Locale
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.utils.ellipsizeToWidth
import zalrorio.scan.pdf.scanner.free.utils.formatCountAndDate

/**
 * The activity supplies the inflater, resources and strings. The fragment receives the selection
 * flag, swipe-refresh enablement, action bar and selection count from updateSelectionMode.
 */
class FilesAdapter(
    val context: BaseActivity,
    val fragment: PDFFilesFragment,
) : RecyclerView.Adapter<FilesAdapter.FileViewHolder>(){

    private val inflater = LayoutInflater.from(context)
    /**
     * Shared by bindStatus and the full bind, and used only on the thread that binds rows; a
     * numeric timestamp is formatted as milliseconds since the epoch.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    /**
     * Backing list for every position, and getItemCount reports its size. No method here adds to
     * it, so whoever fills it must also notify the adapter.
     */
    val items = ArrayList<MediaFileModel>()
    /**
     * Returns the same list object as items, not a copy.
     */
    val dataList: ArrayList<MediaFileModel> get() = items
    /**
     * Membership is tested with contains, so it depends on MediaFileModel equality;
     * updateSelectionMode empties it when selection mode is turned off.
     */
    val selectedItems = ArrayList<MediaFileModel>()

    /** The files tab hears about selection changes. */
    val listener: PDFFilesFragment get() = fragment
    /**
     * Keys join the file path and modified timestamp, so a file changed on disk gets a new key.
     * Values are weak references the garbage collector may clear. The full bind checks get()
     * before use, and keys whose referent was cleared remain in the map.
     */
    val thumbnailCache = java.util.HashMap<String, java.lang.ref.WeakReference<PdfData>>()
    /**
     * The setter is renamed on the JVM because setSelectionMode(Boolean) below would otherwise
     * clash with the generated setter signature. Assigning this property only stores the flag; it
     * does not redraw rows or update the fragment.
     */
    @set:JvmName("assignSelectionMode")
    var selectionMode: Boolean = false
    /**
     * Fallback width for ellipsizing names before the text view has been measured. For example, a
     * 1080 px screen with dip24 resolving to 72 px gives 1008 px.
     */
    private val maxTextWidth: Float = context.resources.displayMetrics.widthPixels.toFloat() -
            context.resources.getDimensionPixelSize(R.dimen.dip24)

    /**
     * Applies a render result to a row and copies data.status into item.thumbnailState. Status -2
     * shows only the date and leaves the status view visible. Status -1 shows the page count with
     * the date, hides both overlays and sets the bitmap if one is present. Status 1 shows the page
     * count and date but keeps the loading view visible. Any other status leaves the texts and
     * overlays unchanged.
     */
    fun bindStatus(sortField: SortField, item: MediaFileModel, holder: FileViewHolder, data: PdfData) {
        val dateText = if (sortField == SortField.MODIFIED_DATE) {
            dateFormat.format(item.modifiedTimestamp)
        } else {
            dateFormat.format(item.createTimestamp)
        }
        // Reset on every result because a recycled holder may still carry CENTER_INSIDE from an
        // office-file icon.
        holder.thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        when (data.status) {
            -2 -> {
                item.thumbnailState = -2
                holder.dateText.text = dateText
                holder.statusView.visibility = View.VISIBLE
            }
            -1 -> {
                item.thumbnailState = -1
                // A pageSize of 0 or 1 selects page_count, and 2 or more selects pages_count. For
                // example, 5 gives pages_count formatted with "5".
                val pageText = if (data.pageSize <= 1) {
                    context.getString(R.string.page_count, data.pageSize.toString())
                } else {
                    context.getString(R.string.pages_count, data.pageSize.toString())
                }
                holder.dateText.text = formatCountAndDate(context, pageText, dateText)
                holder.statusView.visibility = View.GONE
                holder.loadingView.visibility = View.GONE
                val bitmap = data.thumb
                // Without a bitmap the thumbnail keeps whatever it had, which the full bind
                // cleared to null.
                if (bitmap != null) {
                    holder.thumbnail.setImageBitmap(bitmap)
                }
            }
            1 -> {
                item.thumbnailState = 1
                val pageText = if (data.pageSize <= 1) {
                    context.getString(R.string.page_count, data.pageSize.toString())
                } else {
                    context.getString(R.string.pages_count, data.pageSize.toString())
                }
                holder.dateText.text = formatCountAndDate(context, pageText, dateText)
                holder.statusView.visibility = View.GONE
                holder.loadingView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * setSelectionMode and setSelectMode both forward to updateSelectionMode unchanged.
     */
    fun setSelectionMode(mode: Boolean) = updateSelectionMode(mode)

    fun setSelectMode(mode: Boolean) = updateSelectionMode(mode)

    /**
     * Leaving selection mode empties selectedItems before the redraw, so no row keeps a checked
     * icon. The "sel" payload routes every row to the partial bind, which only swaps the buttons
     * and check icon. Swipe refresh is disabled while selecting. The count is reported only when
     * entering; with 10 items and none selected it sends 0 and false.
     */
    fun updateSelectionMode(mode: Boolean) {
        selectionMode = mode
        if (!mode) {
            selectedItems.clear()
        }
        notifyItemRangeChanged(0, itemCount, "sel")

        fragment.selectionMode = selectionMode
        fragment.swrRcvFile.isEnabled = !selectionMode
        // The fragment's activity is null while the fragment is detached, and the action bar
        // update is then skipped.
        val mAct = fragment.activity
        if (mAct != null) {
            fragment.updateActionBar(mAct)
        }
        if (selectionMode) {
            AnalyticsTracker.logAction("files_select","files_select_show")
        }
        if (mode) {
            fragment.updateSelectionCount(selectedItems.size, selectedItems.size == itemCount)
        }
    }

    /**
     * Reads the position from holder.adapterPosition rather than the argument. A row whose
     * position is NO_POSITION (-1), or past the end of items, is left unbound.
     */
    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        if (holder.adapterPosition >= 0 && holder.adapterPosition < items.size) {
            val currentPosition = holder.adapterPosition
            val itemCount = items.size
            val holderBottomLine = holder.bottomLine
            val holderMiddleLine = holder.middleLine
            val holderTopLine = holder.topLine
            val holderBackgroundView = holder.backgroundView
            // Every branch sets the same background and differs only in which separator lines
            // show. With 3 items, position 0 shows top and middle, 1 shows top, and 2 shows
            // bottom; a single item shows middle and bottom.
            when {
                itemCount == 1 -> {
                    holderBackgroundView.setBackgroundResource(R.drawable.bg_single_item)
                    holderTopLine.visibility = View.GONE
                    holderMiddleLine.visibility = View.VISIBLE
                    holderBottomLine.visibility = View.VISIBLE
                }
                currentPosition == 0 -> {
                    holderBackgroundView.setBackgroundResource(R.drawable.bg_single_item)
                    holderTopLine.visibility = View.VISIBLE
                    holderMiddleLine.visibility = View.VISIBLE
                    holderBottomLine.visibility = View.GONE
                }
                currentPosition == itemCount - 1 -> {
                    holderBackgroundView.setBackgroundResource(R.drawable.bg_single_item)
                    holderTopLine.visibility = View.GONE
                    holderMiddleLine.visibility = View.GONE
                    holderBottomLine.visibility = View.VISIBLE
                }
                else -> {
                    holderBackgroundView.setBackgroundResource(R.drawable.bg_single_item)
                    holderTopLine.visibility = View.VISIBLE
                    holderMiddleLine.visibility = View.GONE
                    holderBottomLine.visibility = View.GONE
                }
            }

            val item = items[holder.adapterPosition]
            val thumbnail = holder.thumbnail
            // This tag is overwritten with the item's path plus modified timestamp further down.
            // ThumbnailCallback reads that later value.
            thumbnail.tag = holder.adapterPosition
            // Listeners are rebuilt on each bind so that a recycled row acts on its current item
            // and holder.
            ViewUtils.setClickListener(holder.itemView, MultiActionClickListener(0, this, item, holder))
            holder.itemView.setOnLongClickListener(SelectOnLongClick(this, item, holder))
            ViewUtils.setClickListener(holder.selectButton, FileItemClickListener(this, holder, item, 0))
            ViewUtils.setClickListener(holder.menuButton, ShareClickListener(0, this, holder, item))
            // Clearing the bitmap keeps the previous file's image from showing while this row
            // loads.
            thumbnail.setImageBitmap(null)
            val displayName = item.fileName
            val currentHolderName = holder.nameText
            currentHolderName.text = displayName
            // Posted to the name view, so the task runs after this bind returns.
            holder.nameText.post(DeferredTask(holder, this, item))
            if (selectionMode) {
                holder.menuButton.visibility = View.GONE
                holder.selectButton.visibility = View.GONE
                holder.checkIcon.visibility = View.VISIBLE
                if (selectedItems.contains(item)) {
                    holder.checkIcon.setImageResource(R.drawable.ic_checked)
                } else {
                    holder.checkIcon.setImageResource(R.drawable.ic_check_uncheck)
                }

            } else {
                holder.menuButton.visibility = View.VISIBLE
                holder.selectButton.visibility = View.VISIBLE
                holder.checkIcon.visibility = View.GONE

            }
            // Visible by default; bindStatus or the office-file branches hide it.
            holder.statusView.visibility = View.VISIBLE
            val mSortField = AppSettings.getInstance(context).getSortField()
            val dateLabel = holder.dateText
            if (mSortField == SortField.MODIFIED_DATE) {
                dateLabel.text = dateFormat.format(item.modifiedTimestamp)
            } else {
                dateLabel.text = dateFormat.format(item.createTimestamp)
            }
            holder.badgeView.visibility = if (item.isPdf()) View.VISIBLE else View.GONE

            thumbnail.tag = item.filePath + item.modifiedTimestamp
            if (item.isPdf()) {
                thumbnail.setBackgroundResource(R.color.placeholder)

                // Built the same way as the tag, so ThumbnailCallback's equality check matches
                // only while this row still shows this version of the file.
                val cacheKey =
                    item.filePath + item.modifiedTimestamp

                // The reference can be cleared between the two get() calls, so the second result
                // is checked again. On a hit the row is finished here and no render task is
                // submitted.
                if (thumbnailCache.containsKey(cacheKey)
                    && thumbnailCache[cacheKey]?.get() != null
                ) {
                    val cachedBitmap = thumbnailCache[cacheKey]?.get()
                    if (cachedBitmap != null) {
                        bindStatus(mSortField, item, holder, cachedBitmap)
                        return
                    }
                }

                // The holder's adapter position is passed along with the item; onViewRecycled
                // cancels by the same position and item.
                PdfThumbnailCache.PROVIDER.getInstance(context).submitTask(context,
                    item,
                    holder.adapterPosition,
                    ThumbnailCallback(item, holder, this, cacheKey, mSortField),
                    false
                )
            } else {
                // Office files get a fixed icon and no render task. A file matching none of these
                // types keeps the cleared thumbnail and the visible status view.
                if (item.isWord()) {
                    holder.statusView.visibility = View.GONE
                    holder.loadingView.visibility = View.GONE
                    thumbnail.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    thumbnail.setImageResource(R.drawable.word)
                    thumbnail.setBackgroundResource(R.color.tab_selected_background)
                } else if (item.isSpreadsheet()) {
                    holder.statusView.visibility = View.GONE
                    holder.loadingView.visibility = View.GONE
                    thumbnail.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    thumbnail.setImageResource(R.drawable.excel)
                    thumbnail.setBackgroundResource(R.color.tab_selected_background)
                } else if (item.isPresentation()) {
                    holder.statusView.visibility = View.GONE
                    holder.loadingView.visibility = View.GONE
                    thumbnail.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    thumbnail.setImageResource(R.drawable.powerpoint)
                    thumbnail.setBackgroundResource(R.color.tab_selected_background)
                }
            }

        }

    }
    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.item_file_pdf, parent, false)
         return FileViewHolder(view)

    }

    /**
     * Cancels the pending render for the row being recycled. A removed row reports position -1 and
     * cancels nothing, and exceptions are logged rather than thrown.
     */
    override fun onViewRecycled(holder: FileViewHolder) {
        super.onViewRecycled(holder)
        try {
            val position = holder.adapterPosition
            if (position >= 0 && position < items.size) {
                val item = items[position]
                PdfThumbnailCache.PROVIDER.getInstance(context).cancelTask(position, item)
            }
        } catch (e: Exception) {
            ErrorLogger.logError("pflaovrf", e)
        }

    }

    /**
     * Only payloads[0] is examined, so later merged payloads are ignored. An empty list, the
     * string "bg" or a Bundle whose bd_key is "bg" falls through to super, which performs the full
     * bind. "kb" re-ellipsizes the name, "sel" swaps the buttons and check icon, and anything else
     * does nothing.
     */
    override fun onBindViewHolder(
        holder: FileViewHolder,
        position: Int,
        payloads: List<Any?>,
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        try {
            val payload = payloads[0]
            if (payload == "bg") {
                super.onBindViewHolder(holder, position, payloads)
                return
            }
            val isSelection: Boolean
            if (payload is Bundle) {
                if (payload.getString("bd_key") == "bg") {
                    super.onBindViewHolder(holder, position, payloads)
                    return
                }
                isSelection = payload == "sel"
            } else {
                isSelection = payload == "sel"
            }

            val _items = items
            val currentHolderMenuButton = holder.menuButton
            val currentHolderSelectButton = holder.selectButton
            val checkIcon = holder.checkIcon
            if (!isSelection) {
                if (payloads[0] == "kb") {
                    if (_items.size > holder.adapterPosition && holder.adapterPosition >= 0) {
                        val item = _items[holder.adapterPosition]
                        val nameText = holder.nameText
                        // An unmeasured view reports width 0, so maxTextWidth is used instead.
                        val maxWidth = if (nameText.width != 0) nameText.width.toFloat() else maxTextWidth
                        nameText.text = item.fileName.ellipsizeToWidth(nameText, maxWidth, context)
                    }
                }
                return
            }
            // The same button and check-icon rules as the full bind, but the thumbnail, texts and
            // listeners are left untouched.
            if (selectionMode) {
                currentHolderMenuButton.visibility = View.GONE
                currentHolderSelectButton.visibility = View.GONE
                checkIcon.visibility = View.VISIBLE
                if (items.size > holder.adapterPosition && holder.adapterPosition >= 0) {
                    if (selectedItems.contains(
                            items[holder.adapterPosition]
                        )
                    ) {
                        checkIcon.setImageResource(R.drawable.ic_checked)
                    } else {
                        checkIcon.setImageResource(R.drawable.ic_check_uncheck)
                    }
                }
                return
            }
            currentHolderMenuButton.visibility = View.VISIBLE
            currentHolderSelectButton.visibility = View.VISIBLE
            checkIcon.visibility = View.GONE
        } catch (e: Exception) {
            ErrorLogger.logError("pflaobvhol", e)
        }
    }

    /**
     * Looks up each view once at creation, so binds reuse the references instead of searching the
     * layout again.
     */
    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkIcon: AppCompatImageView = itemView.findViewById(R.id.checkIcon)
        val loadingView: View = itemView.findViewById(R.id.loading_view)
        val statusView: View = itemView.findViewById(R.id.status_view)
        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.thumbnail)
        val nameText: AppCompatTextView = itemView.findViewById(R.id.nameText)
        val dateText: AppCompatTextView = itemView.findViewById(R.id.dateText)
        val menuButton: AppCompatImageView = itemView.findViewById(R.id.menuButton)
        val selectButton: AppCompatImageView = itemView.findViewById(R.id.selectButton)
        val badgeView: View = itemView.findViewById(R.id.badgeView)
        val backgroundView: View = itemView.findViewById(R.id.backgroundView)
        val topLine: View = itemView.findViewById(R.id.top_line)
        val rowDivider: View = itemView.findViewById(R.id.row_divider)
        val middleLine: View = itemView.findViewById(R.id.middle_line)
        val bottomLine: View = itemView.findViewById(R.id.bottom_line)
    }

}
