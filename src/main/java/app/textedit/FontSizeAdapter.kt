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
    /**
     * The sizes are 6 to 10 in steps of 1, 12 to 18 in steps of 2, 24 to 36 in steps of 6, and 48
     * to 72 in steps of 12. That gives 15 entries: 6, 7, 8, 9, 10, 12, 14, 16, 18, 24, 30, 36, 48,
     * 60, 72.
     */
    @JvmField
    val sizes: List<Int>
    /**
     * -1 means no row is highlighted.
     */
    @JvmField
    var selectedIndex = -1
    @JvmField
    var previousIndex = -1

    init {
        val createPool = ArrayList<Int>()
        if (6 <= 10) {
            var i2 = 6
            while (true) {
                createPool.add(i2)
                if (i2 == 10) {
                    break
                }
                i2 += 1
            }
        }
        if (12 <= 18) {
            var i3 = 12
            while (true) {
                createPool.add(i3)
                if (i3 == 18) {
                    break
                }
                i3 += 2
            }
        }
        if (24 <= 36) {
            var i4 = 24
            while (true) {
                createPool.add(i4)
                if (i4 == 36) {
                    break
                }
                i4 += 6
            }
        }
        var i5 = 48
        if (i5 <= 72) {
            while (true) {
                createPool.add(i5)
                if (i5 == 72) {
                    break
                }
                i5 += 12
            }
        }
        sizes = createPool
    }

    override fun getItemCount(): Int {
        return sizes.size
    }

    /**
     * Matches on the truncated integer, so 12.7 selects 12. A size not in the list, such as 11,
     * clears the highlight.
     */
    fun selectSize(size: Float) {
        val num: Int = if (!java.lang.Float.isNaN(size) && !java.lang.Float.isInfinite(size)) {
            size.toInt()
        } else {
            // NaN and infinity map to a value that is never in sizes, so indexOf gives -1.
            Integer.MIN_VALUE
        }
        val indexOf: Int = sizes.indexOf(num)
        val previous = selectedIndex
        if (previous == indexOf) {
            return
        }
        selectedIndex = indexOf
        // Only valid rows are refreshed. A change to or from -1 refreshes just the other side.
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
        if (selectedIndex == position) {
            // Only the selected row gets the highlight background. Every other row clears it,
            // because recycled views may still carry it.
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
