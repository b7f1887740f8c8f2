package zalrorio.scan.pdf.scanner.free.logic.removebg

import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.image.BitmapProcessor
import app.removebg.listeners.DetectStatus
import app.removebg.listeners.TypedValue2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R

/**
 * The pages of the erase screen, one canvas each. [erasePaths] holds, per page (its full path),
 * the erase results in the order they were made; the last one is what the page shows. A payload
 * [DrawingImageView.DrawMode] switches the page's drawing mode, TypedValue2(2, _) shows the page as
 * it was before erasing and TypedValue2(13, _) clears the marks made on it.
 */
class PageAdapter(
    private val activity: RemoveBgPagesActivity,
    val pages: List<AiFile>,
) : RecyclerView.Adapter<PageAdapter.PageViewHolder>() {

    /** Told when a tool run on a page ends: the tool's code and whether it worked. */
    fun interface ResultListener {
        fun onResult(tool: Int, success: Boolean)

        /** A page's edit started loading. */
        fun onLoadStarted() {}

        /** A page's edit finished loading, or failed. */
        fun onLoadFinished(success: Boolean) {}
    }

    var drawMode: DrawingImageView.DrawMode = DrawingImageView.DrawMode.AiErase
    var listener: ResultListener? = null
    val erasePaths = HashMap<String, ArrayList<String>>()
    val statuses = HashMap<String, DetectStatus>()

    /** Pages loaded again for detection, shown until an erase result replaces them. */
    private val redetected = HashMap<String, Bitmap>()

    val context: Context get() = activity

    class PageViewHolder(val drawingView: DrawingImageView) : RecyclerView.ViewHolder(drawingView) {
        /** The image the canvas shows, set once it is loaded. */
        var filePath: String = ""
        /** The image the latest load was started for. */
        var pendingPath: String = ""
        val imageView: DrawingImageView get() = drawingView
        var inputText: String
            get() = filePath
            set(value) { filePath = value }
        var label: String
            get() = filePath
            set(value) { filePath = value }
    }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_remove_bg_page, parent, false) as DrawingImageView)

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = pages[position]
        val path = erasePaths[page.fullPath]?.lastOrNull() ?: page.getPreviewPath(activity)
        holder.drawingView.drawDataList.clear()
        holder.drawingView.drawDataRedoList.clear()
        holder.drawingView.setDrawMode(drawMode, true)
        val loaded = redetected[page.fullPath]
        if (erasePaths[page.fullPath].isNullOrEmpty() && loaded != null) {
            holder.pendingPath = ""
            holder.filePath = path
            holder.drawingView.curBitmap = loaded
            holder.drawingView.setImageBitmap(loaded)
        } else showImage(holder, path)
    }

    /** A page loaded again for detection: it is kept and its row is bound again. */
    fun updateItem(position: Int, bitmap: Bitmap?, page: AiFile) {
        if (bitmap == null) return
        redetected[page.fullPath] = bitmap
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = payloads.firstOrNull() ?: return onBindViewHolder(holder, position)
        val page = pages[position]
        when {
            payload is DrawingImageView.DrawMode -> holder.drawingView.setDrawMode(payload, true)
            payload is TypedValue2 && payload.type == 2 -> showImage(holder, page.getPreviewPath(activity))
            payload is TypedValue2 && payload.type == 13 -> {
                holder.drawingView.drawDataList.removeAll { it is DrawingImageView.PathDrawData }
                holder.drawingView.drawDataRedoList.clear()
                holder.drawingView.invalidate()
            }
            else -> onBindViewHolder(holder, position)
        }
    }

    private fun showImage(holder: PageViewHolder, path: String) {
        holder.pendingPath = path
        activity.launch {
            val bitmap = withContext(Dispatchers.IO) {
                runCatching { BitmapProcessor.decodeBitmap(path, activity, 1920) }.getOrNull()
            } ?: return@launch
            if (holder.pendingPath != path) return@launch
            holder.filePath = path
            holder.drawingView.curBitmap = bitmap
            holder.drawingView.setImageBitmap(bitmap)
        }
    }
}
