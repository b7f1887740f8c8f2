/*
 * Lists a fixed set of font sizes in a RecyclerView and highlights the one matching the editor's
 * current size. selectFontSize maps a float size to a row index and refreshes only the rows whose
 * highlight changed. onBindViewHolder draws the highlight from selectedIndex, and row clicks go to
 * ItemClickListener with the size value.
 */
package app.pdf.textedit

import listeners.FontSizeListener
import app.ui.dispatch.ItemClickListener
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import zalrorio.scan.pdf.scanner.free.R

class FontSizeAdapter(
    val context: Context,
    val listener: FontSizeListener,
) : RecyclerView.Adapter<FontSizeAdapter.FontSizeViewHolder>() {
    /**
     * Holds fifteen sizes in ascending order: 6–10 by one, 12–18 by two, 24–36 by six and 48–72 by
     * twelve. An index into this list is also a row position.
     */
    val fontSizes = buildList {

        for (i in 6..10) {
            add(i)
        }

        for (i in 12..18 step 2) {
            add(i)
        }

        for (i in 24..36 step 6) {
            add(i)
        }

        for (i in 48..72 step 12) {
            add(i)
        }
    }

    /**
     * Row of the highlighted size, or -1 when the current size is not in the list.
     */
    var selectedIndex = -1
    var lastSelectedIndex = -1

    override fun getItemCount() = fontSizes.size

    fun selectFontSize(fontSize: Float) {

        // NaN and infinities map to Int.MIN_VALUE, which is not in the list, so indexOf yields -1.
        // Other sizes are truncated: 12.7f becomes 12 at index 5, while 11f finds nothing and
        // clears the highlight.
        val newIndex = if (fontSize.isNaN() || fontSize.isInfinite()) {
            Int.MIN_VALUE
        } else {
            fontSize.toInt()
        }.let(fontSizes::indexOf)

        // Skips redundant redraws when the size resolves to the same row, including -1 to -1.
        if (selectedIndex == newIndex)
            return

        val oldIndex = selectedIndex
        selectedIndex = newIndex

        if (oldIndex != -1) {
            notifyItemChanged(oldIndex)
        }

        if (selectedIndex != -1) {
            notifyItemChanged(selectedIndex)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FontSizeViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(
            R.layout.item_view_font_size,
            parent,
            false
        )
        return FontSizeViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: FontSizeViewHolder,
        position: Int
    ) {
        val fontSize = fontSizes[position]
        val text = fontSize.toString()
        holder.label.text = text

        // Views are recycled between rows, so the background must be cleared explicitly for every
        // unselected row.
        if (selectedIndex == position) {
            holder.itemView.setBackgroundResource(R.drawable.bg_image_move)
        } else {
            holder.itemView.background = null
        }

        holder.itemView.setOnClickListener(
            ItemClickListener(holder, this, fontSize, 1)
        )
    }

    class FontSizeViewHolder(view: View) : ViewHolder(view) {
        val label: AppCompatTextView
            = view.findViewById(R.id.label)
    }
}
