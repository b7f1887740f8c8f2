package app.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing of a horizontal page preview list: a gap of 8dp between neighbouring pages. */
class LayoutCache : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position > 0) outRect.left = (8 * view.resources.displayMetrics.density).toInt()
    }
}
