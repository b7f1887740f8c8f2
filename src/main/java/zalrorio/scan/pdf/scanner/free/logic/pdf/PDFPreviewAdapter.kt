/*
 * Shows each page of a document as a preview item as wide as the screen. Binding sets the click
 * handlers, moves any stored signature views into the item and applies a stored height if there is
 * one. It then starts a main-thread coroutine that reads the image bounds, works out the height,
 * and loads the bitmap on a background dispatcher. A position tag on the container lets the
 * coroutine drop its results when the holder has been reused. The selection array, set up from
 * remote config and purchase state, decides whether each page gets its blank overlay.
 */
package zalrorio.scan.pdf.scanner.free.logic.pdf

import app.ai.file.SignBitmapLoader
import app.ai.file.hasDetectedContent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.RelativeLayout
import androidx.appcompat.app.a.WatermarkView
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import app.iap.IapRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ai.folder.AiDocument
import ai.folder.AiFile
import pdf.FileEntry
import pdf.FilterOption
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import watermark.WatermarkData

class PDFPreviewAdapter(
    private val activity: PDFPreviewActivity,
    pageList: ArrayList<AiFile>,
    aiDocument: AiDocument,
    private val clickListener: PDFPreviewActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same list object the caller passed in, not a copy, so changes the caller makes
     * to it show up here.
     */
    val pages: ArrayList<AiFile> = pageList

    /** The preview screen that hosts this list. */
    val host: PDFPreviewActivity get() = activity
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * PORTRAIT and LANDSCAPE pick which page-size side maps to the view width. Any other value
     * lets the image's own shape decide.
     */
    var sizeMode: FilterOption
    private var pageSize: FileEntry
    /**
     * Screen width in pixels, read once; every item is laid out at this width.
     */
    private val viewWidth: Int

    /**
     * Optional heights by position, applied at once on bind. A null array or a position past its
     * end means the height waits for the decode.
     */
    var pageHeights: IntArray? = null
    /**
     * Signature views keyed by page file id. On bind they are moved into the item's container, so
     * they are kept across rebinds rather than recreated.
     */
    var signatureViews = HashMap<Long, ArrayList<SignatureImageViewGroup>>()

    /**
     * This starting value is replaced in init. Entries are true only when the document has no
     * detected content.
     */
    private var pageSelected: Array<Boolean> = Array(pageList.size) { !aiDocument.hasDetectedContent() }

    init {
        sizeMode = aiDocument.pdfPageOrientationType
        pageSize = aiDocument.pdfPageSizeType
        viewWidth = activity.resources.displayMetrics.widthPixels

        // Pages are only marked when the user may not use them without a purchase
        pageSelected = if (RemoteConfig.companion.getInstance()
                .canShowSubscription(activity
                )
        ) {
            // When the subscription may be shown, no page is marked.
            Array(pages.size) { false }
        } else {
            val showPurchase: Boolean = IapRepo.factory
        .getInstance(activity).shouldShowPurchase(
        RemoteConfig.companion.getInstance()
            .isSupportSubscriptionRegion(activity)
    )

            Array(pages.size) { !aiDocument.hasDetectedContent() && !showPurchase }
        }
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    /**
     * Scans for any marked page and resets and redraws everything only if one is found. This skips
     * a full rebind when nothing would change.
     */
    fun clearSelection() {
        var hasSelected = false
        for (checked in pageSelected) {
            if (checked) {
                hasSelected = true
                break
            }
        }
        if (hasSelected) {
            pageSelected = Array(pages.size) { false }
            notifyDataSetChanged()
        }
    }

    fun isSelected(index: Int): Boolean {
        // An index outside the array gives false. The array is sized at construction, so pages
        // added later read as unmarked.
        return index in pageSelected.indices && pageSelected[index]
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder !is PreviewViewHolder) return

        // The adapter position, not the position parameter, is captured by both click handlers and
        // the coroutine.
        val pos: Int = holder.getAdapterPosition()
        holder.renderPage.setOnClickListener {
            clickListener.onRenderPageClicked(pos)
        }

        val file: AiFile = pages.get(pos)

        ViewUtils.setOnClick(holder.itemView) {
            clickListener.onPageClicked()
        }

        // The tag records which page this holder now shows. The coroutine compares it after each
        // wait.
        holder.renderContainer.setTag(pos)
        // Clears signature views left from the page this recycled holder showed before.
        holder.renderContainer.removeAllViews()

        if (signatureViews.containsKey(file.id)) {
            val views: ArrayList<SignatureImageViewGroup>? = signatureViews.get(file.id)
            if (views != null) {
                for (v in views) {
                    val parent: ViewParent? = v.getParent()
                    // A view can have only one parent, so it is detached from its old container
                    // before being added here.
                    if (parent != null) {
                        (parent as ViewGroup).removeView(v)
                    }
                    holder.renderContainer.addView(v)
                }
            }
        }

        var targetHeight: Int? = null
        val heights: IntArray? = pageHeights
        if (heights != null && pos >= 0 && pos < heights.size) {
            targetHeight = heights[pos]
        }

        // A stored height gives the item its size before the image is decoded.
        if (targetHeight != null) {
            val layoutParams: ViewGroup.LayoutParams = holder.itemView.getLayoutParams()
            layoutParams.width = viewWidth
            layoutParams.height = targetHeight
            holder.itemView.setLayoutParams(layoutParams)
        }

        activity.launch(Dispatchers.Main) {
            val path: String? = file.getPreviewPath(activity)
            val options: BitmapFactory.Options = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
            // loading pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            // Item height for the full view width; without a fixed orientation the image's own shape decides
            val ratio: Float
            // Example: a page 595 wide and 842 high with viewWidth 1080 gives 842 × 1080 / 595 ≈
            // 1528.3 for PORTRAIT and 595 × 1080 / 842 ≈ 763.2 for LANDSCAPE.
            when (sizeMode) {
                FilterOption.PORTRAIT -> ratio =
                    (pageSize.height * (viewWidth * 1.0f)) / pageSize.width

                FilterOption.LANDSCAPE -> ratio =
                    (pageSize.width * (viewWidth * 1.0f)) / pageSize.height

                else -> {
                    // An image whose height equals its width is treated as portrait.
                    if (options.outHeight >= options.outWidth) {
                        ratio =
                            (pageSize.height * (viewWidth * 1.0f)) / pageSize.width
                    } else {
                        ratio =
                            (pageSize.width * (viewWidth * 1.0f)) / pageSize.height
                    }
                }
            }
            // toInt truncates, so 1528.3 becomes 1528.
            val newHeight: Int = ratio.toInt()
            // The holder was reused before the bounds were read, so the layout is left alone.
            if (holder.renderContainer.getTag() != pos) return@launch

            // The layout is only updated when there is no stored height or the computed one
            // differs, which avoids a needless layout pass.
            if (targetHeight == null || targetHeight != newHeight) {
                val layoutParams: ViewGroup.LayoutParams =
                    holder.itemView.getLayoutParams()
                layoutParams.width = viewWidth
                layoutParams.height = newHeight
                holder.itemView.setLayoutParams(layoutParams)
            }

            val wmConfig: WatermarkData? = file.getWatermarkData()
            // SignBitmapLoader runs as the block on the Default dispatcher, sized to viewWidth by
            // newHeight. Its result may be null, which clears the image view.
            val bitmap: Bitmap? = withContext(
                Dispatchers.Default,
                SignBitmapLoader(file, activity, false, viewWidth, newHeight)
            )
            // The holder was rebound to another page while the bitmap was loading.
            if (holder.renderContainer.getTag() != pos) return@launch

            holder.previewIv.setImageBitmap(bitmap)
            holder.watermarkView.setWatermarkData(wmConfig)

            // Marked pages show the blank overlay, and unmarked ones hide it.
            if (isSelected(pos)) {
                holder.renderBlank.setVisibility(View.VISIBLE)
            } else {
                holder.renderBlank.setVisibility(View.GONE)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // There is only one view type, so every item uses this layout.
        val view: View = inflater.inflate(R.layout.item_pdf_preview, parent, false)
        return PreviewViewHolder(view)
    }

    /**
     * Looks up the item's child views once, so each rebind reuses them.
     */
    class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val previewIv: AppCompatImageView = itemView.findViewById(R.id.preview_iv)
        val watermarkView: WatermarkView = itemView.findViewById(R.id.watermark_view)
        val renderContainer: RelativeLayout = itemView.findViewById(R.id.render_container)
        val renderBlank: ViewGroup = itemView.findViewById(R.id.render_blank)
        val renderPage: View = itemView.findViewById(R.id.render_page)
    }
}
