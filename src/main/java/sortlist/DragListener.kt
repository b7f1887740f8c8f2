/*
 * Receives drag start, each move and drag end from the touch callbacks; ReorderCallback also asks
 * canDrag.
 */
package sortlist

import androidx.recyclerview.widget.RecyclerView

interface DragListener {

    fun onDragStart()

    fun onItemMoved(fromPosition: Int, toPosition: Int)

    fun onDragEnd()

    fun canDrag(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Boolean
}
