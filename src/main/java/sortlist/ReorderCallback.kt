/*
 * Drives vertical drag-to-reorder for an ItemTouchHelper and passes each step to a DragListener.
 * The listener can veto a row through canDrag. During a drag, onSelectedChanged reports the start
 * and lifts the row, and onMove hands each pair of adapter positions to onItemMoved. clearView
 * then reports the end and restores the row's look. Swiping stays off because the swipe flags are
 * zero.
 */
package sortlist

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ReorderCallback(
    val listener: DragListener,
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int {
        if (!listener.canDrag(recyclerView, viewHolder)) {
            // Zero flags for both drag and swipe make this row immovable.
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0)
        }
        return ItemTouchHelper.Callback.makeMovementFlags(
            ItemTouchHelper.DOWN or ItemTouchHelper.UP, 0,
        )
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the item out as it moves sideways.
            val alpha = 1 - Math.abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX

            viewHolder.itemView.scaleX = 1.5f
            viewHolder.itemView.scaleY = 1.5f
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        // A drop onto a row of another view type, such as a footer with its own type, is refused
        // and no move is reported.
        if (source.itemViewType != target.itemViewType) {
            return false
        }
        val sourcePosition = source.adapterPosition
        val targetPosition = target.adapterPosition
        // Returning true tells ItemTouchHelper the item was moved, so the listener is expected to
        // have reordered the data by then.
        listener.onItemMoved(sourcePosition, targetPosition)
        return true
    }

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.adapterPosition
        // This runs when the drag or its settle animation ends; the values below undo what
        // onSelectedChanged set.
        listener.onDragEnd()
        viewHolder.itemView.alpha = 1.0f
        viewHolder.itemView.scaleX = 1.0f
        viewHolder.itemView.scaleY = 1.0f
        viewHolder.itemView.elevation = 0.0f
    }

    override fun onSelectedChanged(
        viewHolder: RecyclerView.ViewHolder?,
        actionState: Int,
    ) {
        // Only the drag state is handled here. The idle state, which arrives with a null holder,
        // leaves the restoring to clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            listener.onDragStart()
            // Lift the dragged item above the others.
            viewHolder?.itemView?.alpha = 0.9f
            viewHolder?.itemView?.scaleX = 1.05f
            viewHolder?.itemView?.scaleY = 1.05f
            viewHolder?.itemView?.elevation = 1000f
        }
    }
}
