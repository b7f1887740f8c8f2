package pdfpage

import android.graphics.RectF
import android.view.View

/**
 * What is drawn over a page [view]: highlighted rectangles in reading order, and the items the
 * user can pick.
 */
class PageOverlay(@JvmField val view: View) {
    @JvmField
    val sortedRects: MutableList<RectF> = ArrayList()

    /** Copies of [sortedRects] that drawing may change. */
    @JvmField
    val rectCopies: MutableList<RectF> = ArrayList()

    @JvmField
    var items: List<*> = emptyList<Any>()

    @JvmField
    var onItemsChanged: ChangeCallback? = null

    @JvmField
    var activeItem: OverlayItem? = null

    @JvmField
    var itemListener: ItemListener? = null

    /** Told when [items] changed. */
    fun interface ChangeCallback {
        fun call()
    }

    /** Told which item the user picked. */
    fun interface ItemListener {
        fun onItemSelected(item: OverlayItem)
    }
}
