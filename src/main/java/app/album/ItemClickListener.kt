package app.album

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ocr.OcrBlockAdapter

/**
 * Item clicks of a list, selected by [kind]: 2 toggles the OCR text block at [position] (the
 * position bound with the holder) and hands the new selection to the adapter's listener.
 */
internal class ItemClickListener(
    val holder: RecyclerView.ViewHolder,
    val position: Int,
    val kind: Int,
    val adapter: Any,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            2 -> {
                val blocks = adapter as OcrBlockAdapter
                val item = blocks.items[position]
                item.isSelected = !item.isSelected
                blocks.notifyItemChanged(position)
                blocks.onSelectionChanged.invoke(blocks.getSelectedItems())
            }
        }
    }
}
