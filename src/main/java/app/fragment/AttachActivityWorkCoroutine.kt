package app.fragment

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Scroll listener of the share sheet's content: the sheet can be dragged only while its content
 * is scrolled to the top, so a downward swipe first scrolls the content back up.
 */
class AttachActivityWorkCoroutine(private val behavior: BottomSheetBehavior<*>) : View.OnScrollChangeListener {

    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        behavior.isDraggable = scrollY <= 0
    }
}
