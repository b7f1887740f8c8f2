/*
 * One touch listener whose behaviour is chosen by opcode. Opcode 0 turns finger movement into a
 * fake drag of the activity's pager and consumes the event. Opcode 1 starts a drag on the
 * merge-sort list, and any other opcode starts one on the document list; both start only on a down
 * event. The two objects passed in are cast by opcode, so they must match it.
 */
package app.crop

import android.view.MotionEvent
import android.view.View
import app.merge.sort.MergeSortAdapter
import sortlist.DocListAdapter
import kotlin.jvm.internal.Ref

class SwitchedTouchListener(val opcode: Int, val first: Any, val second: Any) : View.OnTouchListener {
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        when (opcode) {
            0 -> {
                val lastX = first as Ref.FloatRef
                val activity = second as BaseCutActivity
                // Only this branch assumes a non-null event.
                val event = motionEvent!!
                // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; any other action, such as up or
                // cancel, ends the fake drag.
                when (event.action) {
                    0 -> {
                        lastX.element = event.x
                        activity.pagerView?.beginFakeDrag()
                    }
                    2 -> {
                        // The movement is doubled: a finger going from x 100 to 130 drags the
                        // pager by 60.
                        activity.pagerView?.fakeDragBy((event.x - lastX.element) * 2)
                        lastX.element = event.x
                    }
                    else -> {
                        activity.pagerView?.endFakeDrag()
                    }
                }
                return true
            }
            1 -> {
                if (motionEvent != null && motionEvent.action == 0) {
                    (first as MergeSortAdapter).itemTouchHelper.startDrag(second as MergeSortAdapter.ItemViewHolder)
                }
            }
            else -> {
                if (motionEvent != null && motionEvent.action == 0) {
                    (first as DocListAdapter).touchHelper.startDrag(second as DocListAdapter.ItemViewHolder)
                }
            }
        }
        // Returning false lets the view's own touch handling still see the event.
        return false
    }
}
