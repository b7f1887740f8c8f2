/*
 * Shows OCR text tokens as flexbox-wrapped rows, one per OCRBlockFlatten in items. Selection state
 * lives on the items themselves; clearSelection resets it, redraws all rows and can report the
 * result to onSelectionChanged. Each bound text view gets both a click listener and a
 * BlockTouchListener. The touch listener consumes every touch and calls performClick only on a
 * release that did not move past the slop, so clicks reach the click listener through it, while a
 * horizontal move past the slop reports a drag start.
 */
package ocr

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.album.ItemClickListener
import app.drag.DragStartListener
import app.tools.click.ViewActionHandler
import com.google.android.flexbox.FlexboxLayoutManager
import zalrorio.scan.pdf.scanner.free.R

internal class OcrBlockAdapter(
    context: Context,
    val items: ArrayList<OCRBlockFlatten>,
    val dragListener: DragStartListener,
    val onSelectionChanged: ViewActionHandler
) : RecyclerView.Adapter<OcrBlockAdapter.OcrBlockViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /** Inner holder class referenced by [BlockTouchListener]. */
    internal inner class OcrBlockViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: AppCompatTextView = view.findViewById(R.id.textView)
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection(b: Boolean) {
        for (i in items.indices) {
            if (items[i].isSelected) items[i].isSelected = false
        }
        notifyDataSetChanged()
        if (b) {
            val selected = getSelectedItems()
            onSelectionChanged.invoke(selected)
        }
    }

    /** Leaving select mode: with selection off, every block is unselected (and the listener told). */
    fun setSelectionEnabled(enabled: Boolean) {
        if (!enabled) clearSelection(true)
    }

    fun getSelectedItems(): ArrayList<OCRBlockFlatten> {
        val result = ArrayList<OCRBlockFlatten>()
        for (item in items) {
            if (item.isSelected) result.add(item)
        }
        // The returned items are the adapter's own objects, so changing isSelected on them changes
        // what the next bind draws.
        return ArrayList(result)
    }

    override fun onBindViewHolder(holder: OcrBlockViewHolder, position: Int) {
        val item = items[position]
        val itemView = holder.itemView

        val layoutParams = itemView.layoutParams
        // The cast requires the RecyclerView to use FlexboxLayoutManager; other layout params
        // would throw ClassCastException. isWrapBefore starts a new flex line at each token that
        // begins an OCR text line.
        val flexLp = layoutParams as FlexboxLayoutManager.LayoutParams
        flexLp.isWrapBefore = item.isFirstWordOfBlock
        itemView.layoutParams = flexLp

        val textView = holder.textView
        textView.text = item.text
        textView.isSelected = item.isSelected

        // Because BlockTouchListener consumes raw touches, this listener only runs through its
        // performClick on an unmoved release.
        textView.setOnClickListener(ItemClickListener(holder, position, 2, this))

        // A new touch listener is made on each bind, replacing the one previously set on this
        // view.
        textView.setOnTouchListener(BlockTouchListener(holder, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OcrBlockViewHolder {
        val view = inflater.inflate(R.layout.item_ocr_block, parent, false)
        return OcrBlockViewHolder(view)
    }
}
