/*
 * Lists fifteen fixed font sizes in a RecyclerView and highlights at most one, tracked by its
 * index in sizes. selectSize maps a float size to that index and refreshes only the rows whose
 * highlight changes; binding sets each row's label and background from selectedIndex.
 */
package app.textedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ClickDispatcher
import app.net.MultiWrapper
import zalrorio.scan.pdf.scanner.free.R

class FontSizeAdapter(val context: Context, @JvmField val listener: MultiWrapper) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val sizes: List<Int>
    @JvmField
    var selectedIndex = -1
    @JvmField
    var previousIndex = -1

    init {
        // Builds 6 to 10 by 1, 12 to 18 by 2, 24 to 36 by 6 and 48 to 72 by 12, giving 6, 7, 8, 9,
        // 10, 12, 14, 16, 18, 24, 30, 36, 48, 60, 72; each loop adds a value before testing for
        // the end, so the end value is included.
        val sizeList = ArrayList<Int>()
        if (6 <= 10) {
            var size = 6
            while (true) {
                sizeList.add(size)
                if (size == 10) {
                    break
                }
                size += 1
            }
        }
        if (12 <= 18) {
            var size = 12
            while (true) {
                sizeList.add(size)
                if (size == 18) {
                    break
                }
                size += 2
            }
        }
        if (24 <= 36) {
            var size = 24
            while (true) {
                sizeList.add(size)
                if (size == 36) {
                    break
                }
                size += 6
            }
        }
        var size = 48
        if (size <= 72) {
            while (true) {
                sizeList.add(size)
                if (size == 72) {
                    break
                }
                size += 12
            }
        }
        sizes = sizeList
    }

    override fun getItemCount(): Int {
        return sizes.size
    }

    /**
     * Truncates the size toward zero and looks it up: 12.9f becomes 12, index 5; 11f, or NaN
     * mapped to Integer.MIN_VALUE, is not in the list and gives -1, which clears the highlight.
     */
    fun selectSize(size: Float) {
        val num: Int = if (!java.lang.Float.isNaN(size) && !java.lang.Float.isInfinite(size)) {
            size.toInt()
        } else {
            Integer.MIN_VALUE
        }
        val indexOf: Int = sizes.indexOf(num)
        val previous = selectedIndex
        if (previous == indexOf) {
            return
        }
        selectedIndex = indexOf
        // -1 means no row was highlighted, so there is nothing to refresh.
        if (previous != -1) {
            notifyItemChanged(previous)
        }
        if (selectedIndex != -1) {
            notifyItemChanged(selectedIndex)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder2 = holder as FontSizeAdapter.SizeViewHolder
        val text = sizes[position].toString()
        holder2.label.setText(text)
        // The background is cleared explicitly because a recycled holder may still carry the
        // highlight from another position.
        if (selectedIndex == position) {
            holder2.itemView.setBackgroundResource(R.drawable.bg_font_size_selected)
        } else {
            holder2.itemView.setBackground(null)
        }
        holder2.itemView.setOnClickListener(ClickDispatcher(2, holder2, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(this.context).inflate(R.layout.item_font_size, parent, false)
        return FontSizeAdapter.SizeViewHolder(inflate)
    }

    class SizeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: AppCompatTextView = view.findViewById(R.id.tv_label)
    }
}
