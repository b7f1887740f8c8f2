/*
 * Backs a RecyclerView that lists an AI folder. The rows are an optional trial-usage banner, then
 * sorted subfolders, then sorted documents. submitFolder rebuilds the `items` list, and each row's
 * `position` field doubles as its view type, which onCreateViewHolder maps to a holder class.
 * shouldShowBanner decides whether the banner row appears: it lazily resolves and persists a
 * migrate count and a trial file limit in AppSettings and preferences. Selection mode is switched
 * through setSelectionMode and toggleSelectAll, which reset or set the `selected` flags and call
 * updateHeaderItem to add or remove the banner and redraw everything. Row clicks are only
 * forwarded to `listener`; the adapter never flips a selection itself.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.FileSorter
import app.ai.file.showAiDocumentPreview
import app.ai.file.sortAiDocuments
import app.ai.rename.AiListActions
import app.ai.rename.AiListState
import app.ai.rename.AiListState.Selection
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.enums.SortField
import app.filedata.AppFlags
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.fileutil.PrefsManager
import app.iap.IapRepo
import fenbevo.AiDocumentSelector
import app.text.StringUtils
import ai.folder.AiDocument
import ai.folder.AiFolder
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.bindText
import zalrorio.scan.pdf.scanner.free.utils.formatCount
import zalrorio.scan.pdf.scanner.free.view.FileProgressbar
import java.util.Collections

/**
 * Also implements AiListState. `showSelectionBox` is stored for callers but is not read by any
 * code in this class.
 */
open class AiFolderAdapter(
    @JvmField val context: Context,
    @JvmField val listener: AiListActions,
    @JvmField val showSelectionBox: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AiListState {
    /**
     * Holds one Selection per row. `position` is the view type: 5 is the banner, 1 a folder, 2 a
     * document. The list is synchronized per call, so each single add, remove or get is atomic.
     */
    @JvmField
    val items: MutableList<Selection> = Collections.synchronizedList(mutableListOf<Selection>())
    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * When true, folder rows are dimmed and document rows show the favourite-style selection icon
     * instead of the menu and preview buttons.
     */
    @JvmField
    var selectionMode = false

    /**
     * Open so subclasses can change which timestamp the document detail line shows.
     */
    open fun isSortedByModifiedDate(sortField: SortField): Boolean {
        return sortField == SortField.MODIFIED_DATE
    }

    /**
     * Returns false first if the region does not support subscriptions or if IapRepo still wants a
     * purchase shown. Otherwise every value it needs is resolved once, cached in AppSettings and
     * persisted, so later calls skip the remote config parsing.
     */
    open fun shouldShowBanner(): Boolean {
        if (!RemoteConfig.get().isSupportSubscriptionRegion(context)) return false
        if (IapRepo.getInstance(context).shouldShowPurchase(true)) return false

        val settings = AppSettings.getInstance(context)
        // reservedInt5 holds the migrate count. A stored preference wins. Otherwise the remote
        // config string is picked by first install version, where a null version counts as 24, so
        // new installs read floatNvValue.
        if (settings.reservedInt5 == null) {
            // Read the saved value, or take it from remote config
            if (PrefsManager.getInstance(settings.context).sharedPreferences.contains("pi_sflc")) {
                settings.reservedInt5 = PrefsManager.getInstance(settings.context).sharedPreferences.getInt("pi_sflc", 0)
            } else {
                val config = RemoteConfig.get()
                val firstInstallVersion = AppSettings.getInstance(settings.context).firstInstallVersion
                var value = if ((firstInstallVersion ?: 24L) >= 24L) config.floatNvValue else config.floatOvValue
                // Only a positive parsed count is cached. An empty, zero, negative or unparsable
                // value leaves reservedInt5 null, so the `?: false` below makes the banner hidden
                // and the lookup is retried on the next call.
                if (value.isNotEmpty()) {
                    try {
                        val migrateCount = value.toInt()
                        if (migrateCount > 0) {
                            PrefsManager.getInstance(settings.context).putInt2("pi_sflc", migrateCount, false)
                            settings.reservedInt5 = migrateCount
                        }
                    } catch (ex: Exception) {
                        ErrorLogger.log("pdrgisflc", ex)
                    }
                }
            }
        }

        // The banner needs a migrate count and a trial limit. With either missing the result is
        // false.
        return settings.reservedInt5?.let { migrateCount ->
            val fileCount = FileDataRepo.getInstance(context).fileCount
            if (AppSettings.getInstance(context).trialFileLimit == null) {
                val firstInstallVersion = AppSettings.getInstance(context).firstInstallVersion
                // Installs from version 24 on use the migrate count directly as the file limit.
                if ((firstInstallVersion ?: 24L) >= 24L) {
                    AppSettings.getInstance(context).trialFileLimit = migrateCount
                    PrefsManager.getInstance(AppSettings.getInstance(context).context).putInt2("pi_tflc", migrateCount, false)
                } else {
                    // Older installs start from the migrate count, which floatNvValue replaces
                    // when it parses. If parsing fails the error is logged and the migrate count
                    // is kept.
                    var value = migrateCount
                    try {
                        var acquireCode = RemoteConfig.get().floatNvValue
                        if (acquireCode.isNotEmpty()) {
                            value = acquireCode.toInt()
                        }
                    } catch (ex: Exception) {
                        ErrorLogger.log("aflfaihflt", ex)
                    }
                    // The current file count is added to the migrate count and the sum is rounded
                    // to a multiple of ten; the larger of that and `value` becomes the limit.
                    // Example: migrateCount 20 and fileCount 30 give 50/10 = 5.0, so remoteLimit
                    // is 50; with value 40 the limit becomes 50.
                    val remoteLimit = LayoutHelper.roundFloatToInt((migrateCount + fileCount) / 10f) * 10
                    val trialLimit = if (remoteLimit >= value) remoteLimit else value
                    AppSettings.getInstance(context).trialFileLimit = trialLimit
                    PrefsManager.getInstance(AppSettings.getInstance(context).context).putInt2("pi_tflc", trialLimit, false)
                }
                AppSettings.getInstance(context).trialFileLimit
            }

            // reservedFlag19 latches the banner on. Its value is read once through the call below
            // and cached here.
            AppSettings.getInstance(context).trialFileLimit?.let { limit ->
                if (settings.reservedFlag19 == null) {
                    settings.reservedFlag19 = com.facebook.appevents.l_2.c(PrefsManager, settings.context, "pb_sbfl", false)
                }
                val isDialogShown = settings.reservedFlag19!!
                // Once latched, the banner stays visible even if files are later deleted.
                // Otherwise it appears only when fileCount reaches the limit, and the latch is
                // then set and persisted. With limit 50, 49 files give false and 50 give true for
                // good.
                if (isDialogShown) true else if (fileCount < limit) false else {
                    settings.reservedFlag19 = true
                    PrefsManager.getInstance(settings.context).putBoolean2("pb_sbfl", true)
                    true
                }
            } ?: false
        } ?: false
    }

    override fun getItemCount() = items.size
    /**
     * The row's `position` field, not its index, is the view type, so 5, 1 and 2 choose the
     * holders in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = items[position].position

    /**
     * Keeps the banner at index 0 only outside selection mode. Outside selection mode, a banner
     * already present is not removed when shouldShowBanner turns false.
     */
    fun updateHeaderItem() {
        if (!this.selectionMode) {
            // 如果不是选择模式，确保 Banner Item 存在且在最第一位
            if (shouldShowBanner()) {
                val indexFirst = items.firstOrNull()
                // 如果第一项不是 Banner，或者列表为空 -> 放在最前面
                if (indexFirst == null || indexFirst.position != 5) {
                    items.add(0, Selection(
                        position = 5
                    ))
                }
            }
        } else {
            // 如果是选择模式
            // 检查第一项是否是 Header，如果是则移除它 (确保选择模式时 Banner 消失)
            val first = items.firstOrNull()
            if (first != null && first.position == 5) {
                items.removeAt(0)
            }
        }

        // 强制整体刷新 List
        notifyDataSetChanged()
    }

    /**
     * Open so subclasses can supply a different document list or order; submitFolder uses whatever
     * this returns.
     */
    open fun getFolderFiles(folder: AiFolder): ArrayList<AiDocument> {
        return sortAiDocuments(context, folder.aiDocumentList)
    }

    /**
     * Despite its name, this collects the documents of selected type-2 rows, in list order. Folder
     * rows are skipped even if flagged.
     */
    fun getSelectedFolders(): ArrayList<AiDocument> {
        val files = ArrayList<AiDocument>()
        for (selection in getItems()) {
            if (selection.position == 2 && selection.selected) {
                selection.document?.let { files.add(it) }
            }
        }

        return files
    }

    /** [getSelectedFolders] under the name the folder screen's move button reads. */
    fun getSelectedItems(): ArrayList<AiDocument> = getSelectedFolders()

    /**
     * Counts every row whose `selected` flag is set, whatever its type.
     */
    fun getSelectedCount(): Int {
        var total = 0
        for (selection in getItems()) {
            if (selection.selected) {
                total++
            }
        }

        return total
    }

    /**
     * Rebuilds the whole list. The order is banner, subfolders sorted by FileSorter, then
     * documents from getFolderFiles. Unlike updateHeaderItem, selectionMode is not consulted
     * before adding the banner here.
     */
    fun submitFolder(folder: AiFolder, selectedFile: AiDocument?) {
        // Sắp xếp danh sách folder trước
        val sortedFolders = FileSorter.sortFiles(context, folder.aiFolderList)

        val files = getFolderFiles(folder)
        items.clear()

        if (shouldShowBanner()) {
            items.add(
                Selection(
                    position = 5
                )
            )
            // Log the exceed card only the first time it is shown
            val appFlags = AppFlags.getInstance(context)
            // The exceed-card analytics event is sent once per install. The flag is cached in
            // AppFlags and persisted before logging, so repeated submits do not log it again.
            if (appFlags.exceedCardShown == null) {
                appFlags.exceedCardShown = com.facebook.appevents.l_2.c(PrefsManager, appFlags.context, "a_pb_iue", false)
            }
            if (!appFlags.exceedCardShown!!) {
                val flags = AppFlags.getInstance(context)
                flags.exceedCardShown = true
                PrefsManager.getInstance(flags.context).putBoolean2("a_pb_iue", true)
                AnalyticsTracker.logEvent("exceed", "exceed_card_show")
            }
        }

        for (child in sortedFolders) {
            items.add(
                Selection(
                    position = 1,
                    folder = child
                )
            )
        }

        // Only the document whose documentId equals selectedFile's starts selected; a null
        // selectedFile selects nothing.
        for (file in files) {
            items.add(
                Selection(
                    position = 2,
                    document = file,
                    selected = selectedFile != null && selectedFile.documentId == file.documentId
                )
            )
        }

        notifyDataSetChanged()
    }

    /**
     * Matches folders by id rather than by reference, so a fresh AiFolder instance for the same
     * folder still redraws its row. Every matching index is notified.
     */
    fun refreshFolder(folder: AiFolder) {
        for (index in 0 until getItems().size) {
            getItems()[index].folder?.let {
                if (it.id == folder.id) {
                    notifyItemChanged(index)
                }
            }
        }
    }

    fun getItems(): MutableList<Selection> {
        return items
    }

    /**
     * Type 5, the banner row, uses the trial-progress layout via ProgressHolder. Types 3 and 4
     * have their own holders. Any type not listed falls back to an empty placeholder view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.item_ai_doc_header, parent, false)
                HeaderHolder(view)
            }

            2 -> {
                val view = inflater.inflate(R.layout.item_ai_document, parent, false)
                FileHolder(view)
            }

            3 -> {
                val view = inflater.inflate(R.layout.include_card_files_finder_banner, parent, false)
                BannerHolder(view)
            }

            4 -> {
                val view = inflater.inflate(R.layout.include_banner_port_ca_no_img, parent, false)
                val layoutHolder = LayoutHolder(view)
                val layout: LinearLayout = view.findViewById(R.id.layout)
                layoutHolder
            }

            5 -> {
                val view = inflater.inflate(R.layout.include_provide_more_file, parent, false)
                ProgressHolder(view)
            }

            else -> {
                val view = inflater.inflate(R.layout.include_empty_list_fader, parent, false)
                PlaceholderHolder(view)
            }
        }
    }

    /**
     * Branches on the holder class, so the view type chosen in onCreateViewHolder decides which
     * data of the Selection is read.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val selection = getItems()[position]
        when (holder) {
            is BannerHolder -> {
                ViewUtils.setSingleClickListener(holder.itemView) { listener.showBanner(context) }
            }

            is HeaderHolder -> {
                // Rows without a folder bind nothing and keep whatever the recycled view last
                // showed.
                val folder = selection.folder
                if (folder != null) {
                    // Hiển thị Title
                    holder.titleText.bindText(folder.displayName, null)

                    // Hiển thị Count
                    val countStr = context.getString(
                        if (folder.itemCount > 1) R.string.ai_folder_items_plural else R.string.ai_folder_items,
                        folder.itemCount.toString()
                    )
                    // The plural string is used only when itemCount is above 1, so 0 and 1 both
                    // take the singular form.
                    holder.countText.text = countStr

                    val rowView = holder.itemView
                    val params = rowView.layoutParams as RecyclerView.LayoutParams

                    // Margins depend on the row's place among folder rows. With a single folder,
                    // isFirst wins, so it gets the 8sdp top margin and no bottom margin.
                    val isFirst = (getItems().indexOfFirst { it.position == 1 } == position)
                    val isAtEndArea = (getItems().indexOfLast { it.position == 1 } == position)

                    if (isFirst) {
                        // Folder đầu tiên
                        params.topMargin = context.resources.getDimensionPixelSize(R.dimen._8sdp)
                        params.bottomMargin = 0
                    } else if (isAtEndArea) {
                        // Folder cuối cùng của cây → Thêm margin bottom
                        params.topMargin = context.resources.getDimensionPixelSize(R.dimen._12sdp)
                        params.bottomMargin = context.resources.getDimensionPixelSize(R.dimen._24sdp)
                    } else {
                        // Folder ở giữa hoặc mục khác
                        params.topMargin = context.resources.getDimensionPixelSize(R.dimen._12sdp)
                        params.bottomMargin = 0
                    }

                    // Recycled views keep their old margins, so every branch sets both values and
                    // the params are reassigned to apply them.
                    rowView.layoutParams = params

                    // In selection mode the arrow is hidden, but the row itself still opens the
                    // folder on click.
                    if (selectionMode) {
                        holder.arrowIcon.visibility = View.INVISIBLE
                        holder.itemView.alpha = 0.5f
                    } else {
                        holder.arrowIcon.visibility = View.VISIBLE
                        holder.itemView.alpha = 1.0f
                        holder.arrowIcon.setOnClickListener { listener.showFolderMenu(folder, holder.arrowIcon) }
                    }

                    holder.itemView.setOnClickListener { listener.openFolder(folder) }
                }
            }

            is FileHolder -> {
                // Scans the whole list on each bind to count document rows and find the first one.
                // This costs time linear in the list size per bound row.
                var totalFileHolder = 0
                var firstFile = -1
                items.forEachIndexed { index, selectionStateList ->
                    val documentTotal = selectionStateList.document
                    if (documentTotal != null) {
                        totalFileHolder++
                        if (firstFile == -1) {
                            firstFile = index
                        }
                    }
                }

                val iconBottomSpace = holder.bottomSpace
                val iconMiddleSpace = holder.middleSpace
                val iconTopSpace = holder.topSpace

                // The spacers pad the top and bottom of the document block. A lone document gets
                // all three. Otherwise the first gets top and middle, and the list's last row gets
                // bottom; documents come last, so that row is the final document. Example: three
                // documents at 4, 5 and 6 in a 7-row list give 4 top and middle, 5 none, 6 bottom.
                if (totalFileHolder == 1) {
                    iconTopSpace.visibility = View.VISIBLE
                    iconMiddleSpace.visibility = View.VISIBLE
                    iconBottomSpace.visibility = View.VISIBLE
                } else {
                    if (position == firstFile) {
                        iconTopSpace.visibility = View.VISIBLE
                        iconMiddleSpace.visibility = View.VISIBLE
                        iconBottomSpace.visibility = View.GONE
                    } else {
                        if (position == getItems().size - 1) {
                            iconTopSpace.visibility = View.GONE
                            iconMiddleSpace.visibility = View.GONE
                            iconBottomSpace.visibility = View.VISIBLE
                        } else {
                            iconTopSpace.visibility = View.GONE
                            iconMiddleSpace.visibility = View.GONE
                            iconBottomSpace.visibility = View.GONE
                        }
                    }
                }

                val file = selection.document
                if (file != null) {
                    holder.thumbnail.showAiDocumentPreview(context, file)
                    holder.titleText.text = file.displayName
                    // Line count is only known after layout, so the check is posted. If the layout
                    // is still null it gives up, and runCatching swallows any error thrown by a
                    // view that is gone.
                    holder.titleText.post {
                        runCatching {
                            val layoutTitle = holder.titleText.layout
                            if (layoutTitle == null) {
                                return@post
                            }
                            val countLine = layoutTitle.lineCount
                            if (countLine > 1) {
                                holder.titleText.maxLines = 1 // Đảm bảo chỉ tối đa 1 dòng trước khi ellipsize
                                holder.titleText.ellipsize = TextUtils.TruncateAt.END
                            }
                        }
                    }

                    // Cập nhật detailText để bao gồm số file và thời gian
                    val sortField = AppSettings.getInstance(context).getSortField()
                    // The date shown follows the saved sort field: edit time when sorting by
                    // modified date, creation time otherwise. The page count comes first,
                    // separated by a middle dot.
                    val detailSort = if (isSortedByModifiedDate(sortField)) {
                        StringUtils.join(formatCount(file.fileList.size, context), " \u00b7 ", LayoutHelper.formatDate(file.editTime))
                    } else {
                        StringUtils.join(formatCount(file.fileList.size, context), " \u00b7 ", LayoutHelper.formatDate(file.createTime))
                    }
                    holder.detailText.text = detailSort

                    val totalFiles = file.fileList
                    var iconExpandFixInvisible = false
                    // The expand icon appears as soon as one page has OCR output with non-null
                    // detected text; the loop stops at the first such page.
                    for (photo in totalFiles) {
                        val ocrResult = photo.ocrResult
                        if (ocrResult != null && ocrResult.detectText != null) {
                            iconExpandFixInvisible = true
                            break
                        }
                    }

                    if (iconExpandFixInvisible) {
                        holder.expandIcon.visibility = View.VISIBLE
                    } else {
                        holder.expandIcon.visibility = View.GONE
                    }

                    // Handle selection mode UI
                    if (selectionMode) {
                        holder.menuIcon.visibility = View.INVISIBLE
                        holder.selectIcon.visibility = View.INVISIBLE
                        holder.favoriteIcon.visibility = View.VISIBLE
                        // Hiển thị favorite icon khi đang ở chế độ chọn
                        if (selection.selected) {
                            holder.favoriteIcon.setImageResource(R.drawable.ic_favorites_filled)
                        } else {
                            holder.favoriteIcon.setImageResource(R.drawable.ic_favorites_outline)
                        }
                        holder.rowTouchArea.setOnClickListener { 
                            listener.setDocumentSelected(file, !selection.selected) 
                        }
                        holder.rowTouchArea. setOnLongClickListener(null)
                    } else {
                        holder.menuIcon.visibility = View.VISIBLE
                        holder.selectIcon.visibility = View.VISIBLE
                        holder.favoriteIcon.visibility = View.GONE
                        holder.menuIcon.setOnClickListener { listener.showDocumentMenu(file, holder.menuIcon) }
                        holder.selectIcon.setOnClickListener { listener.onFilePreview(file) }
                        holder.rowTouchArea.setOnClickListener {
                            listener.onFileClick(file)
                        }
                        // Long click is disabled in AiDocumentSelector
                        if (this !is AiDocumentSelector) {
                            holder.rowTouchArea.setOnLongClickListener {
                                listener.onFileLongClick(file)
                                true
                            }
                        }
                    }
                }
            }

            is ProgressHolder -> {
                // With no trial limit yet, the banner's views keep their layout defaults and its
                // buttons get no listeners.
                val maxFiles = AppSettings.getInstance(context).trialFileLimit

                if (maxFiles != null) {
                    val total = FileDataRepo.getInstance(context).fileCount

                    // Progress is a percentage of the limit. For example, 33 files of 50 gives 66;
                    // past the limit the value goes above 100.
                    holder.progressBar.setProgress((total * 100f / maxFiles).toInt())
                    val count = holder.progressText
                    if (total >= maxFiles) {
                        count.text = context.getString(R.string.ai_folder_run_out, maxFiles.toString())
                    } else {
                        // The placeholders are replaced by hand instead of through format
                        // arguments: the first takes the file count and the second the limit.
                        count.text = context.getString(R.string.ai_folder_used_trial)
                            .replace("%1\$s", total.toString())
                            .replace("%2\$s", maxFiles.toString())
                    }

                    val actionButtonThree = holder.actionButton
                    ViewUtils.setSingleClickListener(actionButtonThree) { listener.onOpenPremiumPage() }

                    val actionButtonOne = holder.infoButton
                    ViewUtils.setSingleClickListener(actionButtonOne) { listener.onShowTrialInfor() }
                }
            }
        }
    }

    /**
     * If every document is already selected, all rows are cleared; otherwise every document row is
     * selected. With no documents, areAllFilesSelected is false and nothing changes.
     * updateHeaderItem then redraws the whole list.
     */
    fun toggleSelectAll() {
        if (areAllFilesSelected()) {
            for (selection in getItems()) {
                selection.selected = false
            }
        } else {
            for (selection in getItems()) {
                if (selection.position == 2) {
                    selection.selected = true
                }
            }
        }

        updateHeaderItem()
    }

    /**
     * Entering or leaving selection mode always starts with nothing selected. updateHeaderItem
     * then drops or restores the banner and redraws.
     */
    fun setSelectionMode(isSelection: Boolean) {
        this.selectionMode = isSelection

        // Reset all selections
        for (selection in getItems()) {
            selection.selected = false
        }

        updateHeaderItem()
    }

    /**
     * Returns false for a list without document rows, so toggleSelectAll never treats an empty
     * folder as fully selected.
     */
    fun areAllFilesSelected(): Boolean {
        var hasFiles = false
        for (selection in getItems()) {
            if (selection.position == 2) {
                hasFiles = true
                if (!selection.selected) {
                    return false
                }
            }
        }

        return hasFiles
    }

    /**
     * Binds a folder row. The arrow is looked up by the btn_select id.
     */
    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: AppCompatTextView = view.findViewById(R.id.folder_title)
        val countText: AppCompatTextView = view.findViewById(R.id.folder_item_count)

        val arrowIcon: AppCompatImageView = view.findViewById(R.id.btn_select)
    }

    /**
     * Binds the trial-usage banner: a progress bar, its label, a premium button and an info
     * button.
     */
    class ProgressHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar: FileProgressbar = view.findViewById(R.id.used_trial_progress)
        val progressText: AppCompatTextView = view.findViewById(R.id.progress_text_label)
        val actionButton: View = view.findViewById(R.id.btn_go_premium)
        val infoButton: View = view.findViewById(R.id.btn_i)
    }

    /**
     * Binds a document row. The three Space views pad the start and end of the document block, and
     * rowTouchArea receives the row's click and long-click listeners.
     */
    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = view.findViewById(R.id.folder_thumb)
        val titleText: AppCompatTextView = view.findViewById(R.id.folder_title)
        val detailText: AppCompatTextView = view.findViewById(R.id.folder_summary)
        val menuIcon: AppCompatImageView = view.findViewById(R.id.btn_menu)
        val selectIcon: AppCompatImageView = view.findViewById(R.id.btn_select)
        val favoriteIcon: AppCompatImageView = view.findViewById(R.id.btn_favorite)
        val expandIcon: AppCompatImageView = view.findViewById(R.id.iv_open_folder)
        val rowTouchArea: View = view.findViewById(R.id.row_touch_area)
        val rowDivider: View = view.findViewById(R.id.row_divider)
        val topSpace: Space = view.findViewById(R.id.file_top_space)
        val middleSpace: Space = view.findViewById(R.id.file_middle_space)
        val bottomSpace: Space = view.findViewById(R.id.file_bottom_space)
    }

    /**
     * Holder for view type 4; onBindViewHolder has no branch for it, so its views are left as
     * inflated.
     */
    class LayoutHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holder for any unknown view type; nothing is bound to it.
     */
    class PlaceholderHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Binding only attaches a single-click listener that asks the listener to show a banner.
     */
    class BannerHolder(view: View) : RecyclerView.ViewHolder(view)
}
