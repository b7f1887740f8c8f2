package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * A flexbox layout manager that survives a layout pass racing a data change: the pass that throws
 * is dropped (the next one lays the items out) instead of crashing the screen.
 */
class SafeFlexboxLayoutManager(context: Context) : FlexboxLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
