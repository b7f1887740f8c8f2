/*
 * Binds a list of AI page files to rows that each show a page image and either a selection mark or
 * a page count. The constructor reads the screen width and whether exactly one document is shown.
 * onCreateViewHolder caps the image width with that value, and onBindViewHolder then loads the
 * best available image for the row through Glide. With one document, selectedPositions decides
 * which marks are shown and which files collectSelectedFiles returns; with several documents, each
 * row shows the page count of the document at the same position and all their files are returned.
 * DocumentViewHolder.slideActions shifts a row's mark so it stays on screen near the screen edge.
 */
package app.fragment

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ai.file.AiFileHelper
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.iap.IapRepo
import app.ui.click.ClickActionListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.bumptech.glide.signature.ObjectKey
import locale.StringUtils
import ai.folder.AiDocument
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.R
import java.io.File

/**
 * items, documents and selectedPositions are held as passed and read on every bind and collect, so
 * changes the caller makes to them show up on the next bind or call.
 */
class AiDocumentAdapter(
    val context: Context,
    val mode: Int,
    val items: ArrayList<AiFile>,
    val documents: List<AiDocument>,
    var showCheckboxes: Boolean,
    val selectedPositions: HashSet<Int>,
    val listener: Listener
) : RecyclerView.Adapter<AiDocumentAdapter.DocumentViewHolder>() {

    var isDirty = false

    interface Listener {
        fun onAddClicked()
        fun onDoneClicked()
    }

    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Full screen width in pixels, read once; both the image view's max width and the Glide target
     * width subtract the same padding dimension from it.
     */
    val itemWidth = context.resources.displayMetrics.widthPixels
    /**
     * True only when exactly one document is given; it switches both the bind layout and
     * collectSelectedFiles between selection mode and page count mode.
     */
    val singleDocument = documents.size == 1

    init {
        // Runs once per adapter, applying the current remote config to the purchase repository
        // before any row is bound.
        IapRepo.getInstance(context).applyConfig(RemoteConfig.getInstance().getConfig(context))
    }

    override fun getItemCount(): Int = items.size

    /**
     * With one document the result holds the items whose index is in selectedPositions, in item
     * order, so an empty selection gives an empty list; otherwise the selection is ignored and the
     * files of every document are gathered through AiFileHelper.getFiles with true.
     */
    fun collectSelectedFiles(): List<AiFile> {
        return if (singleDocument) {
            ArrayList<AiFile>().also { result ->
                for ((i, file) in items.withIndex()) {
                    if (i in selectedPositions) result.add(file)
                }
            }.toList()
        } else {
            ArrayList<AiFile>().also { result ->
                for (document in documents) {
                    result.addAll(AiFileHelper.getFiles(document.fileList, true))
                }
            }
        }
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {

        // Checkbox mode shows contentView and routes swipeHandle taps to a ClickActionListener
        // with code 4 that holds this adapter.
        if (showCheckboxes) {
            holder.contentView.visibility = View.VISIBLE
            ViewUtils.setOnClick(holder.swipeHandle, ClickActionListener(this, 4))
        } else {
            holder.contentView.visibility = View.GONE
        }

        val file = items[position]

        val state = AppState(holder, this, position)
        val select = holder.selectButton
        try {
            // Picks the first stored file that exists, in the order sign, filter, crop, raw; for
            // example a page with no signed image but a filtered one shows the filtered image, and
            // img is null when none of the four exist.
            val img = File(file.getSignPath(context)).takeIf { it.exists() }
                ?: File(file.getFilterPath(context)).takeIf { it.exists() }
                ?: File(file.getCropPath(context)).takeIf { it.exists() }
                ?: File(file.getRawPath(context)).takeIf { it.exists() }
            // Target bounds handed to the load listener: 40 percent of screen height, so 2000 px
            // gives 800, and the same width cap that onCreateViewHolder sets on the image view.
            val targetMaxHeight = (context.resources.displayMetrics.heightPixels * 0.4f).toInt()
            val targetMaxWidth = itemWidth - context.resources.getDimension(R.dimen.browserLeftActionPadding).toInt()
            val ta = S3ClientProvider(state, targetMaxWidth, targetMaxHeight)
            if (img != null) {
                val request = Glide.with(context).asBitmap().load(img)
                // Keying the cache on lastEditTime makes Glide reload the page after an edit
                // instead of serving the cached bitmap of the older file.
                val signed = request.signature(ObjectKey(file.lastEditTime))
                signed.listener(ta)
                signed.into(select)
            } else if (file.processingPicPath != null && file.processingRotateDegree != null) {
                val request = Glide.with(context).asBitmap().load(file.processingPicPath)
                val rotated = request.signature(ObjectKey(file.lastEditTime))
                    .transform(Rotate(file.processingRotateDegree!!))
                rotated.listener(ta)
                rotated.into(select)
            } else if (file.processingPicPath != null) {
                val request = Glide.with(context).asBitmap().load(file.processingPicPath)
                val signed = request.signature(ObjectKey(file.lastEditTime))
                signed.listener(ta)
                signed.into(select)
            }
        } catch (e: Throwable) {
            // Any failure while resolving paths or starting the load is logged, and binding goes
            // on to the mark and page count below.
            ErrorLogger.log("nbrgwxw", e)
        }

        val thumbnail = holder.thumbnail
        val pageCount = holder.pageCount
        // One document: no page count, and the mark appears only when there is more than one page,
        // checked from selectedPositions, with image taps sent to a ScanTask for this position.
        if (singleDocument) {
            pageCount.visibility = View.GONE
            if (items.size == 1) {
                thumbnail.visibility = View.GONE
            } else {
                thumbnail.visibility = View.VISIBLE
                thumbnail.isSelected = selectedPositions.contains(position)
                select.setOnClickListener(ScanTask(holder, this, position))
            }
        } else {
            // Several documents: the row shows the page count of the document at the same index,
            // falling back to 1 when documents has fewer entries than items.
            thumbnail.visibility = View.GONE
            pageCount.visibility = View.VISIBLE
            pageCount.text = documents.getOrNull(position)?.let { it.fileList.size.toString() } ?: "1"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view = inflater.inflate(R.layout.aisrv_browser_left_item, parent, false)
        val vh = DocumentViewHolder(context, view)
        val lp = vh.selectButton.layoutParams as ConstraintLayout.LayoutParams
        val padding = context.resources.getDimension(R.dimen.browserLeftActionPadding).toInt()
        // Caps the image at screen width minus the padding dimension, the same width
        // onBindViewHolder passes to the Glide listener.
        lp.matchConstraintMaxWidth = itemWidth - padding
        vh.selectButton.layoutParams = lp
        return vh
    }

    /**
     * Looks up the row's views once when the row is created, so binding does not search the layout
     * again.
     */
    class DocumentViewHolder(
        val context: Context,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
        val pageCount: AppCompatTextView = itemView.findViewById(R.id.pageCount)
        val selectButton: ImageView = itemView.findViewById(R.id.selectButton)
        val contentView: View = itemView.findViewById(R.id.contentView)
        val swipeHandle: View = itemView.findViewById(R.id.swipeHandle)

        // Slide actions horizontally if screen edge cut items
        fun slideActions() {
            val width = context.resources.displayMetrics.widthPixels
            val padding = context.resources.getDimension(R.dimen.paddingXMedium)
            val shadow = context.resources.getDimension(R.dimen.shadowElevation)
            val corner = context.resources.getDimension(R.dimen.itemHeightSmall)
            // The locale's layout direction decides which screen edge the mark is kept away from;
            // from API 24 the locale comes from StringUtils, before that from the deprecated
            // configuration field.
            val layoutDirection = TextUtils.getLayoutDirectionFromLocale(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    StringUtils.getLocale(context)
                } else {
                    @Suppress("DEPRECATION")
                    context.resources.configuration.locale
                }
            )
            if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
                // Rows whose right edge lies inside the screen minus padding need no shift, and
                // any earlier shift on the recycled view is reset to zero.
                if (itemView.right < (width - padding)) {
                    thumbnail.translationX = 0f
                } else {
                    // Example with width 1080, shadow 8, thumbnail 100, corner 48, item right 1200
                    // and item width 600: limit = 972, distance = 972 - 1052 = -80, range is [-452,
                    // 0], so the thumbnail moves 80 px left.
                    val limit = width - shadow - thumbnail.width
                    val w = itemView.width - thumbnail.width - corner
                    // maxShift is clamped at zero because coerceIn throws IllegalArgumentException when
                    // its lower bound exceeds its upper bound. With a thumbnail wider than the
                    // item minus corner, -w would be positive and the range would be inverted.
                    val maxShift = if (w < 0) 0f else w
                    try {
                        val distance = limit - (itemView.right - thumbnail.width - corner)
                        val scale = distance.coerceIn(-maxShift, 0f)
                        thumbnail.translationX = scale
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Mirror of the left-to-right case: near the left edge the thumbnail is shifted
                // right, within [0, maxShift].
                if (itemView.left > padding) {
                    thumbnail.translationX = 0f
                } else {
                    // Example with shadow 8, thumbnail 100, corner 48, item left -50 and item
                    // width 600: limit is 108, distance = 108 - 98 = 10, and the range is [0,
                    // 452], so the mark moves 10 px right.
                    val limit = shadow + thumbnail.width
                    val w = itemView.width - thumbnail.width - corner
                    val maxShift = if (w < 0) 0f else w
                    try {
                        val distance = limit - (itemView.left + thumbnail.width + corner)
                        val scale = distance.coerceIn(0f, maxShift)
                        thumbnail.translationX = scale
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
