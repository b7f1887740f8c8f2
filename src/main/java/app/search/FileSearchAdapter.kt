/*
 * Shows search results for one activity as a single RecyclerView list that mixes section headers,
 * folder rows, multi-page document rows and device-file rows, each told apart by the integer
 * itemType of an AdapterData entry. The three filter methods turn source lists and a filter string
 * into AdapterData entries, and the caller puts them into items. onBindViewHolder then reads items
 * and the query string to fill each row. Document and file rows work out their rounded-card
 * position by scanning the whole items list on every bind. For PDF files, page count and thumbnail
 * arrive later through PdfThumbnailCache, and onViewRecycled cancels those requests when a row
 * goes off screen.
 */
package app.search

import app.adapter.FileItemClickListener
import app.adapter.SearchItemClickListener
import app.ai.file.showAiDocumentPreview
import app.compat.CheckClickListener
import app.compat.TitleRunnable
import app.compat.FilterLabels.highlightSearchTerm
import app.enums.SortField
import app.fileutil.LanguageUtil
import app.filedata.AppSettings
import app.folder.FolderClickListener
import app.home.ClickDispatcher
import app.home.TaskRunnable
import app.item.AddDocumentClickListener
import app.item.FileClickListener
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import app.zenmerex.BitmapSetRunnable
import app.ui.click.ActionClickListener
import files.media.MediaFileModel
import ai.folder.AiDocument
import ai.folder.AiFolder
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.utils.combineCountAndDate
import zalrorio.scan.pdf.scanner.free.utils.formatItemCount
import zalrorio.scan.pdf.scanner.free.utils.toSearchText

import android.annotation.SuppressLint
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Adapter holding a list of nullable AdapterData entries; view type 1, 2 or 5 is a header, 3 a
 * folder, 4 a document, 6 a file, and any other value gets a placeholder row.
 */
class FileSearchAdapter(
    val context: SearchActivity,
    val activity: SearchActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Backing list for every row. Each entry must be non-null when it is read, because
     * getItemViewType and both onBindViewHolder methods dereference it with !!.
     */
    val items: MutableList<AdapterData?> = mutableListOf<AdapterData?>()
    /**
     * Search text used to highlight file names at bind time. File rows do not store a highlighted
     * name, so this must hold the same filter that was passed to filterFiles for the highlights to
     * match the results.
     */
    var query: String = ""
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is simply the entry's itemType, so onCreateViewHolder's when branches must
        // use the same numbers as the filter methods (3, 4 and 6) and as the header entries the
        // caller adds.
        return items[position]!!.itemType
    }

    /**
     * Read once when the adapter is built. File rows use this cached value, while document rows
     * read the setting again on every bind, so a change made later shows up only in document rows.
     */
    val sortField: SortField = AppSettings.getInstance(context).getSortField()

    init {
        // The returned sort order is not stored here.
        AppSettings.getInstance(context).getSortOrder()
    }

    /**
     * Date pattern for file rows, for example 2024/03/07, using the device's default locale.
     */
    private val dateFormat = SimpleDateFormat(
        "yyyy/MM/dd",
        Locale.getDefault()
    )
    /** The device's files that the activity loaded for the local section. */
    val files: MutableList<MediaFileModel?> get() = activity.localFiles


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // All three header types share one layout. onBindViewHolder picks the title text by
            // itemType.
            1, 2, 5 ->  {
                val view = inflater.inflate(R.layout.layout_search_header, parent, false)
                HeaderViewHolder(view)
            }

            3 -> {
                val view = inflater.inflate(R.layout.layout_search_item_folder, parent, false)
                FolderViewHolder(view)
            }

            4 -> {
                val view = inflater.inflate(R.layout.layout_search_item_document, parent, false)
                DocumentViewHolder(view)
            }

            6 -> {
                val view = inflater.inflate(R.layout.layout_search_item_pdf, parent, false)
                FileViewHolder(view)
            }

            else -> {
                // Any itemType outside 1–6 gets an empty placeholder row, with no binding in
                // onBindViewHolder.
                val view = inflater.inflate(R.layout.layout_search_item_placeholder, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // The adapter position can be -1 (NO_POSITION) after the item has been removed, so the
        // range check skips cancellation in that case.
        val position = holder.adapterPosition
        if (position >= 0 && position < this.items.size) {
            val item = this.items[holder.adapterPosition]
            val file = item!!.pdfFile
            if (file != null) {
                // Cancels the pending thumbnail request registered by submitTask, using the same
                // position and file model pair, so a recycled row does not keep work alive for a
                // file it no longer shows.
                PdfThumbnailCache.PROVIDER.getInstance(this.context).cancelTask(position, file)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is looked up through holder.adapterPosition, but the layout checks below
        // compare against the position parameter. The two agree during a normal bind.
        val item = this.items[holder.adapterPosition]!!
        if (holder is HeaderViewHolder) {
            // Only header type 1 differs by locale: in English it gets a literal "Folders",
            // otherwise R.string.txt_folder. Types 2 and 5 use the same string resources in both
            // branches.
            if (LanguageUtil.isEnglish(this.context)) {
                when (item.itemType) {
                    1 -> holder.titleText.setText("Folders")
                    2 -> holder.titleText.setText(
                        context.getString(
                            R.string.txt_search_history
                        )
                    )

                    5 -> holder.titleText.setText(
                        context.getString(
                            R.string.txt_search_results
                        )
                    )
                }
            } else {
                when (item.itemType) {
                    1 -> holder.titleText.setText(
                        context.getString(
                            R.string.txt_folder
                        )
                    )

                    2 -> holder.titleText.setText(
                        context.getString(
                            R.string.txt_search_history
                        )
                    )

                    5 -> holder.titleText.setText(
                        context.getString(
                            R.string.txt_search_results
                        )
                    )
                }
            }
        } else if (holder is FolderViewHolder) {
            // Finds the index of the last folder entry (itemType 3) so that only the final folder
            // row gets a bottom margin. The scan runs over a copy of items.
            var lastItemPosition: Int = -1
            val aiModelRealList: MutableList<AdapterData?> = ArrayList(this.items)
            // Starting the iterator at size and walking with previous() checks entries from the
            // end. After previous() returns index i, nextIndex() equals i, so lastItemPosition
            // becomes that entry's index. If there are no folders it stays -1 and no row matches.
            val listIterator = aiModelRealList.listIterator(aiModelRealList.size)
            while (true) {
                if (!listIterator.hasPrevious()) {
                    break
                }
                if ((listIterator.previous() as AdapterData).itemType == 3) {
                    lastItemPosition = listIterator.nextIndex()
                    break
                }
            }
            // Example: items of [header, folder, folder, header, doc] gives lastItemPosition 2, so
            // only the row at position 2 gets the dp5 margin and every other folder row resets it
            // to 0.
            val lastFolderPosition = (lastItemPosition == position)
            val holderFolderView: View = holder.itemView
            val params = holderFolderView.getLayoutParams() as RecyclerView.LayoutParams
            // The margin is written on every bind, including the 0 case. Recycled folder views
            // would otherwise keep the margin from an earlier last row.
            params.bottomMargin = if (lastFolderPosition) context.getResources()
                .getDimensionPixelSize(R.dimen.dp5) else 0
            holderFolderView.setLayoutParams(params)
            // The name text is set in a posted runnable, so it is applied after this bind returns,
            // not before.
            holder.nameText.post(
                ItemRunnable(
                    item,
                    holder,
                    this,
                    0
                )
            )
            val aiFolder = item.aiFolder
            if (aiFolder != null) {
                // Counts of 0 and 1 both use the singular txtItemCount string, and larger counts
                // use txtItemsCount. The count is passed as a string argument.
                holder.countText.setText(
                    context.getString(
                        if (aiFolder.itemCount <= 1) R.string.txtItemCount else R.string.txtItemsCount,
                        aiFolder.itemCount.toString()
                    )
                )
                // The thumbnail view (found by id imgMenu) and the whole row get separate click
                // listeners. The integer first arguments are passed through as shown.
                holder.thumbnail.setOnClickListener(
                    ActionClickListener(
                        3,
                        this,
                        aiFolder,
                        holder
                    )
                )
                holder.itemView.setOnClickListener(FolderClickListener(5, this, aiFolder))
            }
        } else if (holder is DocumentViewHolder) {
            // Works out the card background and separators from this row's place among all
            // document entries. See applyItemBackground.
            applyItemBackground(position, holder)
            holder.titleText.post(
                ItemRunnable(
                    item,
                    holder,
                    this,
                    1
                )
            )
            // contentText shows only when filterDocuments stored a matching page snippet.
            // Otherwise it is hidden, so a reused view does not keep old text.
            if (item.fileContentSpanned != null) {
                holder.contentText.setVisibility(View.VISIBLE)
                holder.contentText.setText(item.fileContentSpanned)
            } else {
                holder.contentText.setVisibility(View.GONE)
            }
            val aiDocument = item.aiDocument
            if (aiDocument != null) {
                holder.thumbnail.showAiDocumentPreview(context, aiDocument)
                // The second part of the date line follows the sort field: edit time when sorting
                // by modified date, create time otherwise. The page count comes first, joined with
                // " · ".
                val dateText = if (AppSettings.getInstance(this.context).getSortField() == SortField.MODIFIED_DATE)
                    formatItemCount(aiDocument.fileList.size, context) +
                        " · " +
                        LayoutHelper.formatDate(aiDocument.editTime)
                else
                    formatItemCount(aiDocument.fileList.size, context) +
                        " · " +
                        LayoutHelper.formatDate(aiDocument.createTime)
                holder.dateText.setText(dateText)
                holder.checkIcon.setOnClickListener(CheckClickListener(4, this, aiDocument))
                holder.moreButton.setOnClickListener(
                    FileItemClickListener(
                        1,
                        this,
                        aiDocument,
                        holder
                    )
                )
                holder.itemView.setOnClickListener(AddDocumentClickListener(9, this, aiDocument))
            }
        } else if (holder is FileViewHolder) {
            // The position is captured once here. The async callback below compares the
            // thumbnail's tag with this captured value.
            val adapterPosition = holder.getAdapterPosition()
            // The tag records which position this view is bound to. If the view is rebound before
            // the thumbnail callback arrives, the tag changes and the stale bitmap is not applied.
            holder.thumbnail.setTag(adapterPosition)
            var itemCount = 0
            var firstItemPosition: Int = -1
            // Counts entries that hold a file model and records the first such index. The
            // first/last checks below assume all file rows sit next to each other after that
            // index.
            for (i : kotlin.Int in 0..<items.size) {
                val isPdfList = (this.items[i]!!.pdfFile != null)
                if (isPdfList) {
                    itemCount++
                    if (firstItemPosition == -1) {
                        firstItemPosition = i
                    }
                }
            }
            val spaceDrawableRes = holder.spaceMiddle
            val spaceMargin = holder.spaceBottom
            val spaceTemp = holder.spaceTop
            val firstItemPositionLine = holder.middleLeftLine
            val itemContainer = holder.container
            // Example: file entries at indices 3, 4 and 5 give itemCount 3 and firstItemPosition
            // 3. Position 3 is first, 5 is last (3 + 3 − 1), and 4 is a middle row. A single file
            // takes the first branch, which shows both the bottom and middle spaces and no
            // separator.
            if (itemCount == 1) {
                itemContainer.setBackgroundResource(R.drawable.bg_rounds_white)
                firstItemPositionLine.setVisibility(View.GONE)
                spaceTemp.setVisibility(View.GONE)
                spaceMargin.setVisibility(View.VISIBLE)
                spaceDrawableRes.setVisibility(View.VISIBLE)
            } else if (position == firstItemPosition) {
                itemContainer.setBackgroundResource(R.drawable.bg_rounds_white)
                firstItemPositionLine.setVisibility(View.VISIBLE)
                spaceTemp.setVisibility(View.GONE)
                spaceMargin.setVisibility(View.VISIBLE)
                spaceDrawableRes.setVisibility(View.GONE)
            } else if (position == firstItemPosition + itemCount - 1) {
                itemContainer.setBackgroundResource(R.drawable.bg_rounds_white)
                firstItemPositionLine.setVisibility(View.GONE)
                spaceTemp.setVisibility(View.GONE)
                spaceMargin.setVisibility(View.GONE)
                spaceDrawableRes.setVisibility(View.VISIBLE)
            } else {
                itemContainer.setBackgroundResource(R.drawable.bg_rounds_white)
                firstItemPositionLine.setVisibility(View.VISIBLE)
                spaceTemp.setVisibility(View.GONE)
                spaceMargin.setVisibility(View.GONE)
                spaceDrawableRes.setVisibility(View.GONE)
            }

            val pdfModel = item.pdfFile
            if (pdfModel != null) {
                // The highlighted name is built from the current query and passed to a posted
                // runnable, which sets it after this bind returns.
                val nameSpanned = highlightSearchTerm(pdfModel.fileName, this.query, true)
                holder.titleText.post(BitmapSetRunnable(14, nameSpanned, holder, this))
                holder.checkIcon.setOnClickListener(
                    ClickDispatcher(
                        4, this, pdfModel
                    )
                )
                holder.moreButton.setOnClickListener(
                    SearchItemClickListener(
                        1, this, pdfModel, holder
                    )
                )
                holder.itemView.setOnClickListener(FileClickListener(6, this, pdfModel))
                // Clears any bitmap from a previous binding. PDFs may get a new one from the
                // thumbnail callback, and other types get a fixed icon below.
                holder.thumbnail.setImageBitmap(null)
                holder.checkIcon.setVisibility(View.VISIBLE)
                holder.moreButton.setVisibility(View.VISIBLE)
                holder.bottomLine.setVisibility(View.VISIBLE)
                // Uses the sortField cached at construction, not the current setting.
                val dateText = if (this.sortField == SortField.MODIFIED_DATE) dateFormat.format(
                    pdfModel.modifiedTimestamp
                ) else dateFormat.format(
                    pdfModel.createTimestamp
                )
                holder.dateText.setText(dateText)
                // The badge view shows only for PDFs and is hidden for every other file kind.
                holder.badge.setVisibility(
                    if (pdfModel.isPdf()) View.VISIBLE else View.GONE
                )
                if (pdfModel.isPdf()) {
                    holder.thumbnail.setBackgroundResource(R.color.bg_thumb_pdf)
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    // Requests page data for this PDF. The callback captures this holder and
                    // pdfModel, so it may run after the view has been reused. Only the bitmap step
                    // is guarded by the tag check.
                    PdfThumbnailCache.PROVIDER.getInstance(this.context)
                        .submitTask(
                            this.context, pdfModel, holder.getAdapterPosition(),
                            object : PdfThumbnailCache.ThumbnailCallback {
                                override fun onResult(pdfData: PdfData) {
                                    // Checks the file kind again inside the callback and ignores
                                    // the result for non-PDFs.
                                    if (!pdfModel.isPdf()) {
                                        return
                                    } else {
                                        // Recomputes the plain date text, because the callback
                                        // replaces dateText with a combined page-count string.
                                        var dateText = ""
                                        if (sortField == SortField.MODIFIED_DATE) {
                                            dateText =
                                                dateFormat.format(pdfModel.modifiedTimestamp)
                                        } else {
                                            dateText = dateFormat.format(pdfModel.createTimestamp)
                                        }
                                        // Each status handled here is written into
                                        // pdfModel.pwdStatus. Status 1 shows the page count with
                                        // the top line, -1 shows the page count and a thumbnail,
                                        // -2 shows only the date, and any other status leaves the
                                        // row unchanged.
                                        when (pdfData.status) {
                                            1 -> {
                                                pdfModel.pwdStatus = 1
                                                var pageSize = pdfData.pageSize

                                                // A page count of 0 or 1 uses the singular
                                                // txtPageCount string, and anything larger uses
                                                // txtPagesCount.
                                                val pageText: String = if (pageSize <= 1) {
                                                    context.getString(
                                                        R.string.txtPageCount,
                                                        pageSize.toString()
                                                    )
                                                } else {
                                                    context.getString(
                                                        R.string.txtPagesCount,
                                                        pageSize.toString()
                                                    )
                                                }
                                                holder.dateText.setText(
                                                    combineCountAndDate(
                                                        context,
                                                        pageText,
                                                        dateText
                                                    )
                                                )
                                                holder.bottomLine.setVisibility(View.GONE)
                                                holder.topLine.setVisibility(View.VISIBLE)
                                            }

                                            -1 -> {
                                                pdfModel.pwdStatus = -1
                                                val pageSize = pdfData.pageSize
                                                var pageText: String?
                                                if (pageSize <= 1) {
                                                    pageText = context.getString(
                                                        R.string.txtPageCount,
                                                        pageSize.toString()
                                                    )
                                                } else {
                                                    pageText = context.getString(
                                                        R.string.txtPagesCount,
                                                        pageSize.toString()
                                                    )
                                                }
                                                holder.dateText.setText(
                                                    combineCountAndDate(
                                                        context,
                                                        pageText,
                                                        dateText
                                                    )
                                                )
                                                holder.bottomLine.setVisibility(View.GONE)
                                                holder.topLine.setVisibility(View.GONE)
                                                // A bitmap is set only if the view is still tagged
                                                // with the position this request was made for and
                                                // the result has a thumbnail. Status 1 never sets a
                                                // bitmap.
                                                if (holder.thumbnail.getTag() == adapterPosition &&
                                                        pdfData.thumb != null
                                                ) {
                                                    holder.thumbnail.setImageBitmap(
                                                        pdfData.thumb
                                                    )
                                                }
                                            }

                                            -2 -> {
                                                // The status -2 branch leaves topLine and the
                                                // thumbnail bitmap as they are.
                                                pdfModel.pwdStatus = -2
                                                holder.dateText.setText(dateText)
                                                holder.bottomLine.setVisibility(View.VISIBLE)
                                            }

                                            else -> {}
                                        }
                                    }
                                }
                            }, false
                        )
                } else if (pdfModel.isWord()) {
                    // Word, spreadsheet and presentation files get a fixed icon, centred inside
                    // with a card background, and no thumbnail request. A file matching none of
                    // the kinds keeps the cleared thumbnail and the lines set earlier.
                    holder.bottomLine.setVisibility(View.GONE)
                    holder.topLine.setVisibility(View.GONE)
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    holder.thumbnail.setImageResource(R.drawable.ic_item_image_doc)
                    holder.thumbnail.setBackgroundResource(R.color.bg_rounds_card)
                } else if (pdfModel.isSpreadsheet()) {
                    holder.bottomLine.setVisibility(View.GONE)
                    holder.topLine.setVisibility(View.GONE)
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    holder.thumbnail.setImageResource(R.drawable.ic_item_image_excel)
                    holder.thumbnail.setBackgroundResource(R.color.bg_rounds_card)
                } else if (pdfModel.isPresentation()) {
                    holder.bottomLine.setVisibility(View.GONE)
                    holder.topLine.setVisibility(View.GONE)
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    holder.thumbnail.setImageResource(R.drawable.ic_item_image_ppt)
                    holder.thumbnail.setBackgroundResource(R.color.bg_rounds_card)
                }
            }
        }
    }


    /**
     * Same first/middle/last/only scheme as file rows, but counted over entries holding an
     * AiDocument. It assumes document entries are contiguous.
     */
    fun applyItemBackground(
        position: Int, holder: DocumentViewHolder
    ) {
        // Scans a copy of items, so the count reflects the list at the moment of this bind.
        val items: MutableList<AdapterData?> = ArrayList(this.items)
        var docCount = 0
        var firstIndex = -1

        for (i in items.indices) {
            if (items[i]!!.aiDocument != null) {
                docCount++
                if (firstIndex == -1) firstIndex = i
            }
        }

        // Example: documents at indices 2, 3 and 4 give docCount 3 and firstIndex 2. Position 2
        // shows topLine and rightSpace, 4 shows only bottomSpace, and 3 shows only topLine. A lone
        // document shows rightSpace and bottomSpace.
        if (docCount == 1) {
            holder.container.setBackgroundResource(R.drawable.bg_rounds_white)
            holder.topLine.visibility = View.GONE
            holder.leftSpace.visibility = View.GONE
            holder.rightSpace.visibility = View.VISIBLE
            holder.bottomSpace.visibility = View.VISIBLE
        } else if (position == firstIndex) {
            // 第一项
            holder.container.setBackgroundResource(R.drawable.bg_rounds_white)
            holder.topLine.visibility = View.VISIBLE
            holder.leftSpace.visibility = View.GONE
            holder.rightSpace.visibility = View.VISIBLE
            holder.bottomSpace.visibility = View.GONE
        } else if (position == firstIndex + docCount - 1) {
            // 最后一项
            holder.container.setBackgroundResource(R.drawable.bg_rounds_white)
            holder.topLine.visibility = View.GONE
            holder.leftSpace.visibility = View.GONE
            holder.rightSpace.visibility = View.GONE
            holder.bottomSpace.visibility = View.VISIBLE
        } else {
            // 中间项
            holder.container.setBackgroundResource(R.drawable.bg_rounds_white)
            holder.topLine.visibility = View.VISIBLE
            holder.leftSpace.visibility = View.GONE
            holder.rightSpace.visibility = View.GONE
            holder.bottomSpace.visibility = View.GONE
        }
    }

    /**
     * Partial rebind used for payload updates such as a change of query. It refreshes only the
     * highlighted text and card shape, and leaves click listeners and thumbnails untouched.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        // An empty payload list means a full rebind is needed.
        if (!payloads.isEmpty()) {
            val item = this.items[holder.getAdapterPosition()]!!
            // Folder rows repost only the name update, using a different runnable from the full
            // bind.
            if (holder is FolderViewHolder) {
                holder.nameText.post(
                    TaskRunnable(
                        item,
                        holder,
                        this,
                        10
                    )
                )
            } else if (holder is DocumentViewHolder) {
                applyItemBackground(position, holder)
                holder.titleText.post(
                    TitleRunnable(
                        6,
                        item,
                        holder,
                        this
                    )
                )
                if (item.fileContentSpanned != null) {
                    holder.contentText.setVisibility(View.VISIBLE)
                    holder.contentText.setText(item.fileContentSpanned)
                } else {
                    holder.contentText.setVisibility(View.GONE)
                }
            } else if (holder is FileViewHolder) {
                // File rows have no partial path. RecyclerView's default payload overload forwards
                // to the two-argument onBindViewHolder, so they are fully rebound.
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Builds folder entries whose displayName contains the filter, ignoring case. An empty filter
     * matches every folder, because every string contains "".
     */
    fun filterFolders(
        dataList: List<AiFolder?>,
        filter: String
    ): MutableList<AdapterData> {
        val filterList: MutableList<AdapterData> = mutableListOf<AdapterData>()
        // Iterates over a copy, so changes to the caller's list during the loop do not affect this
        // pass.
        val dataListCopy: MutableList<AiFolder?> = ArrayList<AiFolder?>(dataList)
        for (data in dataListCopy) {
            // Every entry must be non-null, because the list is read with !!.
            if (data!!.displayName.contains(filter, ignoreCase = true)) {
                val filterData = FileSearchAdapter.AdapterData(3)
                filterData.itemType = 3
                filterData.aiFolder = data
                // The stored highlighted name is built with the filter passed here, not from the
                // adapter's query field.
                filterData.fileNameSpanned =
                    highlightSearchTerm(data.displayName, filter, true)
                filterList.add(filterData)
            }
        }
        return filterList
    }

    /**
     * Builds type-6 entries for device files whose name, passed through toSearchText, contains the
     * filter ignoring case. Null models and models with a null fileName are skipped without error.
     */
    fun filterFiles(
        dataList: List<MediaFileModel?>,
        filter: String
    ): MutableList<AdapterData> {
        val filterList: MutableList<AdapterData> = ArrayList<AdapterData>()

        val dataListCopy: MutableList<MediaFileModel?> = ArrayList<MediaFileModel?>(dataList)
        for (data in dataListCopy) {
            if (data != null) {
                val fileName = data.fileName
                if (fileName != null) {
                    val fileNameNoExt = toSearchText(fileName)
                    if (fileNameNoExt.contains(filter, ignoreCase = true)) {
                        // Only the model is stored. The highlighted name and date are produced at
                        // bind time from the adapter's query and sortField.
                        val filterData = FileSearchAdapter.AdapterData(6)
                        filterData.pdfFile = data
                        filterList.add(filterData)
                    }
                }
            }
        }
        return filterList
    }

    /**
     * Builds type-4 entries for documents that match either by title or by any page's name, note
     * or OCR text. A title match highlights the name, and a page match stores a snippet from the
     * first matching page.
     */
    fun filterDocuments(
        dataList: List<AiDocument?>,
        filter: String
    ): MutableList<AdapterData> {
        val filterList: MutableList<AdapterData> = ArrayList<AdapterData>()
        val dataListCopy: MutableList<AiDocument?> = ArrayList<AiDocument?>(dataList)
        for (data in dataListCopy) {
            var isPdfFound = false
            var isTitleFound = false
            // The entry is created before matching is known and is added only if something
            // matched.
            val filterData = FileSearchAdapter.AdapterData(4)
            filterData.aiDocument = data
            // The default title is the plain name. It is replaced below with a highlighted version
            // only when the title itself matches.
            filterData.fileNameSpanned = SpannableString(data!!.displayName)
            if (data.displayName.contains(filter, ignoreCase = true)) {
                isTitleFound = true
                filterData.fileNameSpanned =
                    highlightSearchTerm(data.displayName, filter, true)
            }
            // Pages are checked in order, and the first match ends the loop. Within each page the
            // order is name, then note, then OCR text, so a page whose name and note both match
            // shows its name.
            val dataPdfListCopy = ArrayList(data.fileList)
            for (pdfData in dataPdfListCopy) {
                val name = pdfData!!.displayName
                if (name.contains(filter, ignoreCase = true)) {
                    isPdfFound = true
                    filterData.fileContentSpanned =
                        highlightSearchTerm(name, filter, false)
                    break
                } else if (pdfData.note.contains(filter, ignoreCase = true)) {
                    isPdfFound = true
                    filterData.fileContentSpanned =
                        highlightSearchTerm(pdfData.note, filter, false)
                    break
                } else {
                    // OCR text prefers manualText, falls back to detectText, and then to "". An
                    // empty filter would therefore match here too.
                    val result = pdfData.ocrResult
                    val strOcr = result?.manualText
                        ?: (result?.detectText ?: "")
                    if (strOcr.contains(filter, ignoreCase = true)) {
                        isPdfFound = true
                        var str = ""
                        val resultFinal = pdfData.ocrResult
                        if (resultFinal != null) {
                            str =
                                resultFinal.manualText ?: (resultFinal.detectText ?: "")
                        }
                        filterData.fileContentSpanned =
                            highlightSearchTerm(str, filter, false)
                        break
                    }
                }
            }
            // Example: a document titled "Invoice" with filter "tax" and a page note "tax id" is
            // added with a plain title and a highlighted note snippet. With no title or page match
            // it is dropped.
            if (isPdfFound || isTitleFound) {
                filterList.add(filterData)
            }
        }
        return filterList
    }

    /**
     * Views for a document row. Note the mapping: leftSpace comes from spaceTop, rightSpace from
     * spaceBottom, and bottomSpace from spaceMiddle.
     */
    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.ivThumbnail)
        val titleText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvName)
        val dateText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvDate)
        val contentText: AppCompatTextView =
            view.findViewById<AppCompatTextView>(R.id.tvContentText)
        val checkIcon: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.imgCheck)
        val moreButton: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.imgMenu)
        val container: View = view.findViewById<View>(R.id.itemPdfParent)
        val topLine: View = view.findViewById<View>(R.id.vwLineTop)
        val leftSpace: Space = view.findViewById<Space>(R.id.spaceTop)
        val rightSpace: Space = view.findViewById<Space>(R.id.spaceBottom)
        val bottomSpace: Space = view.findViewById<Space>(R.id.spaceMiddle)
    }

    /**
     * The header title text is found through the view with id tvDate.
     */
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvDate)
    }

    /**
     * thumbnail is the view with id imgMenu, and the full bind attaches the ActionClickListener to
     * it.
     */
    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.imgMenu)
        val countText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvCount)
        val nameText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvName)
    }

    /**
     * Views for a device-file row. It is an inner class, so each holder keeps a reference to its
     * adapter.
     */
    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val topLine: View = view.findViewById<View>(R.id.item_top_line)
        val bottomLine: View = view.findViewById<View>(R.id.item_bottom_line)
        val thumbnail: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.ivThumbnail)
        val titleText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvName)
        val dateText: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvPdfDate)
        val checkIcon: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.imgCheck)
        val moreButton: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.imgMenu)
        /**
         * Found by id vwLineMark, and shown only for PDF files.
         */
        val badge: View = view.findViewById<View>(R.id.vwLineMark)
        val container: View = view.findViewById<View>(R.id.itemPdfParent)
        /**
         * Separator toggled by the first/middle/last layout logic. It is separate from topLine,
         * which the thumbnail callback controls.
         */
        val middleLeftLine: View = view.findViewById<View>(R.id.vwLineTop)
        val spaceTop: View = view.findViewById<View>(R.id.spaceTop)
        val spaceBottom: View = view.findViewById<View>(R.id.spaceBottom)
        val spaceMiddle: View = view.findViewById<View>(R.id.spaceMiddle)
    }

    class PlaceholderViewHolder protected constructor(view: View) : RecyclerView.ViewHolder(view)

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * One row's data. Only the field that matches itemType is expected to be set: aiFolder for 3,
     * aiDocument for 4, pdfFile for 6, and none for header entries.
     */
    class AdapterData(var itemType: Int) {
        var aiFolder: AiFolder? = null
        var aiDocument: AiDocument? = null
        var pdfFile: MediaFileModel? = null
        var fileNameSpanned: CharSequence? = null
        var fileContentSpanned: CharSequence? = null

        /**
         * Equality ignores the two highlighted text fields, so entries for the same model and type
         * compare equal even when their highlights differ.
         */
        override fun equals(obj: Any?): Boolean {
            if (this === obj) return true
            if (null == obj || javaClass != obj.javaClass) return false

            val other = obj as AdapterData?
            if (itemType != other!!.itemType) return false
            if (aiFolder != other.aiFolder) return false
            if (aiDocument != other.aiDocument) return false
            return pdfFile == other.pdfFile
        }

        /**
         * Combines the same fields that equals compares, keeping equal entries at equal hashes.
         * itemType is multiplied by 31 twice before the models are added.
         */
        override fun hashCode(): Int {
            var result = itemType
            result = 31 * result
            result = 31 * result + (aiFolder?.hashCode() ?: 0)
            result = 31 * result + (aiDocument?.hashCode() ?: 0)
            result = 31 * result + (pdfFile?.hashCode() ?: 0)
            return result
        }

        /**
         * Unlike equals, the string form includes both highlighted text fields.
         */
        override fun toString(): String {
            return "AdapterData(itemType=" + itemType + ", searchType=null, aiFolder=" + aiFolder + ", aiDocument=" + aiDocument + ", pDFFFileMode=" + pdfFile + ", fileNameTextSpanned=" + fileNameSpanned + ", fileContentTextSpanned=" + fileContentSpanned + ")"
        }
    }
}
