package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView

/**
 * The camera's row of capture types (document, ID card, OCR...). The current type's item is
 * scrolled to the middle; a choice goes to [onTypeSelectListener].
 */
class CaptureTypeHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    /** Told which type index was chosen and whether the user chose it. */
    interface OnTypeSelectListener {
        fun onTypeSelected(index: Int, fromUser: Boolean)
    }

    var onTypeSelectListener: OnTypeSelectListener? = null

    /** Index of the current type's item in the row. */
    var currentIndex = 0

    /** True while a scroll to the current item is waiting to start. */
    var isScrollPending = false

    /** Makes the item at [index] current, scrolls to it and tells the listener the user chose it. */
    fun setSelectIndex(index: Int) {
        currentIndex = index
        scrollToCurrent(this)
        onTypeSelectListener?.onTypeSelected(index, true)
    }

    companion object {
        /** Scrolls so the current item's centre sits at the centre of the view. */
        @JvmStatic
        fun scrollToCurrent(view: CaptureTypeHorizontalScrollView) {
            val row = view.getChildAt(0) as? ViewGroup ?: return
            val child = row.getChildAt(view.currentIndex) ?: return
            view.smoothScrollTo(child.left + child.width / 2 - view.width / 2, 0)
            view.isScrollPending = false
        }
    }
}
