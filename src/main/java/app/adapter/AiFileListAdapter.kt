/*
 * Shows each AiFile in the list as a page inside a ZoomPaperLayout row. setFiles stores the list
 * and triggers a full rebind. A full bind resets the row's layout, then starts a coroutine on the
 * activity that crops the file's image and passes the bitmap to the layout. Each holder keeps its
 * running load in loadJob, and each new load cancels the one before it. Partial binds driven by
 * TypedValue2 payloads refresh only the insets or only the image.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ai.folder.AiFile
import app.ai.file.cropAiImage
import app.removebg.listeners.TypedValue2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.paper.ZoomPaperLayout

class AiFileListAdapter(private val activity: ViewFileActivity) : RecyclerView.Adapter<AiFileListAdapter.FileViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    private val screenWidth = activity.resources.displayMetrics.widthPixels
    private val itemPadding = activity.resources.getDimensionPixelSize(R.dimen.rename_mode)
    /**
     * This is a var because setFiles swaps in a different dimension when the list holds one file
     * or none.
     */
    private var itemHeight = activity.resources.getDimensionPixelSize(R.dimen.toolbar_height)
    private var files: ArrayList<AiFile>? = null
    fun setFiles(files: ArrayList<AiFile>) {
        this.files = files
        if (files.size <= 1) {
            itemHeight = activity.resources.getDimensionPixelSize(R.dimen.vpn_connector_line_length)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return files?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = inflater.inflate(R.layout.item_ai_file, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val paperLayout = holder.paper
        // Both drawable lists are cleared so that drawables left by the previous item in this
        // recycled layout are not shown with the new one.
        paperLayout.actionDrawables.clear()
        paperLayout.drawables.clear()
        paperLayout.setInsets(itemPadding, itemHeight, false)
        // The listener has empty bodies, so zoom and scaling changes inside a row are ignored.
        paperLayout.setZoomPaperLayoutListener(object : ZoomPaperLayout.ZoomListener {
            override fun onZoomChanged(progress: Float) {}
            override fun onScalingChanged(isScaling: Boolean) {}
        })
        paperLayout.setDocumentType(null, 1)
        paperLayout.setActivity(activity)
        // When no list has been set, the row stays reset and no image load starts.
        val file = files?.get(position) ?: return
        holder.loadJob?.cancel()
        holder.loadJob = activity.launch(Dispatchers.Main) {
            val paper = holder.paper
            // The requested size is twice the screen width: 2160 pixels on a screen 1080 pixels
            // wide.
            val bitmap = file.cropAiImage(activity, screenWidth * 2)
            // If a rebind cancelled this job while the image was being cropped, ensureActive
            // throws CancellationException here, so an outdated bitmap never reaches the reused
            // layout.
            ensureActive()
            paper.setPageBitmapDefaults(0, bitmap, needClearAll = true)
        }
    }

    /**
     * An empty payload list means a full bind. Otherwise each payload is handled in turn. Type 101
     * reapplies the insets with the flag set to true, and 102 reloads only the image. Anything
     * else, including a payload that is not a TypedValue2, falls back to a full bind.
     */
    override fun onBindViewHolder(holder: FileViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            for (payload in payloads) {
                val data = payload as? TypedValue2
                val code = data?.type
                when (code) {
                    101 -> {
                        val paperLayout = holder.paper
                        paperLayout.setInsets(itemPadding, itemHeight, true)
                    }
                    102 -> {
                        // When no list is set, continue skips only this payload and moves on to
                        // the next one.
                        val file = files?.get(position) ?: continue
                        holder.loadJob?.cancel()
                        holder.loadJob = activity.launch(Dispatchers.Main) {
                            val paper = holder.paper
                            val bitmap = file.cropAiImage(activity, screenWidth * 2)
                            ensureActive()
                            paper.setPageBitmapDefaults(0, bitmap, needClearAll = true)
                        }
                    }
                    else -> onBindViewHolder(holder, position)
                }
            }
        }
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val paper: ZoomPaperLayout = itemView.findViewById(R.id.paperLayout)
        /**
         * This holds the image load for the item currently bound, so it can be cancelled when the
         * holder is rebound.
         */
        var loadJob: Job? = null
    }
}
