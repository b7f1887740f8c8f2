package zalrorio.scan.pdf.scanner.free.logic.file.batch

import ai.folder.AiFile
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.batch.adapter.filterCacheJob
import app.compat.FilterLabels.getAiFilterTitle
import app.filter.group.BaseGroupAiFilter
import app.image.BitmapResize
import imaging.BitmapAiResize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterListAdapter

/**
 * The filter previews of the batch edit screen: each row shows [currentFile] scaled down and
 * rendered with one of [items]. [scaledBitmap] is the base the filters render from and
 * [displayBitmap] the AI-resized one; rotateFile reloads both after the pages were rotated.
 */
class BatchEditFilterListAdapter(
    val context: BatchEditAiDocumentActivity,
    val items: List<BaseGroupAiFilter>
) : RecyclerView.Adapter<FilterListAdapter.FilterViewHolder>() {

    /** The previews' jobs run on the screen's scope. */
    val scope: CoroutineScope get() = context

    var currentFile: AiFile? = null
    var scaledBitmap: Bitmap? = null
    var displayBitmap: Bitmap? = null

    fun bitmapResize(bitmap: Bitmap?, width: Int): Bitmap? = BitmapResize(bitmap, width)

    fun bitmapTransform(bitmap: Bitmap?, width: Int): Bitmap? = BitmapAiResize(bitmap, width)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterListAdapter.FilterViewHolder =
        FilterListAdapter.FilterViewHolder(
            LayoutInflater.from(context).inflate(R.layout.fragment_aiinfopro_legacy, parent, false)
        )

    override fun onBindViewHolder(holder: FilterListAdapter.FilterViewHolder, position: Int) {
        val filter = items[position]
        holder.label.text = getAiFilterTitle(context, filter.type)
        val file = currentFile
        val base = scaledBitmap
        holder.thumbnail.setImageBitmap(base)
        if (file == null || base == null) return
        scope.launch {
            // No classifier score is known for a batch; 1 is the score given when it cannot tell.
            val width = context.resources.displayMetrics.widthPixels / 5
            filterCacheJob(filter, file, context, width * 2, this@BatchEditFilterListAdapter, base, 1f)
            if (holder.bindingAdapterPosition == position) {
                holder.thumbnail.setImageBitmap((if (filter.isCachable()) filter.bitmap else filter.filteredBitmap) ?: base)
            }
        }
    }
}
