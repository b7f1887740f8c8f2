/*
 * Handles dragging like ReorderCallback but with no canDrag check. Every row can be dragged up,
 * down, left or right, and swipes stay off because the swipe flags are zero. Each move step goes
 * to the DragListener's onItemMoved. onSelectedChanged and clearView report the drag's start and
 * end, and raise and then restore the row.
 */
package sortlist

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeCallback(
    val listener: DragListener,
) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int {
        // LEFT and RIGHT are drag directions here, so a row can also be dragged sideways; they do
        // not enable swiping.
        return ItemTouchHelper.Callback.makeMovementFlags(
            ItemTouchHelper.DOWN or ItemTouchHelper.UP or
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0,
        )
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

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
        // Rows of different view types never swap; the drop is refused.
        if (source.itemViewType != target.itemViewType) {
            return false
        }
        // The positions are read at the moment of the move, and returning true tells
        // ItemTouchHelper the data now matches.
        listener.onItemMoved(source.adapterPosition, target.adapterPosition)
        return true
    }

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.adapterPosition
        // onDragEnd fires after the super call, and the resets below undo the lift from
        // onSelectedChanged.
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
        // Non-drag states are ignored here, including idle, which comes with a null holder.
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
