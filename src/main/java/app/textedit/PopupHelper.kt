/*
 * Keeps one popup window and computes where it sits relative to an anchor view and two selection
 * rectangles. showPopup resolves an Activity from the context, inflates and configures the layout,
 * measures it, places it with computePosition and shows it, storing the view and window here.
 * Callers move it later through computePosition and popupWindow.update, and the above flag set
 * during placement drives updateArrows. The suppressed and inhibited flags block new popups, and
 * pinned stops suppressed from being cleared.
 */
package app.textedit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.google.android.spw.java.awt.Rectangle
import java.lang.ref.WeakReference
import zalrorio.scan.pdf.scanner.free.R

@SuppressLint("StaticFieldLeak")
object PopupHelper {
    var above: Boolean = false
    var excludeRect: Rectangle? = null
    var gapPx: Int = 0
    var keepOpen: Boolean = false
    var popupView: View? = null
    var popupWindow: PopupWindow? = null

    @Volatile
    var inhibited: Boolean = false

    @Volatile
    var pinned: Boolean = false

    @Volatile
    var suppressed: Boolean = false

    /**
     * Returns the popup's x and y, or null when inputs are missing, the selection is outside the
     * anchor, or the popup cannot fit in excludeRect; the popup must already be measured, since
     * its measured size drives placement.
     */
    fun computePosition(context: Context, view: View?, rects: Array<Rectangle>?, extra: Int): IntArray? {
        var popupTop: Int
        if (rects == null || rects.size != 2 || this.popupView == null || view == null) {
            return null
        }
        // The gap dimension is read once and cached; a 0 result makes it read again on the next
        // call.
        if (this.gapPx == 0) {
            this.gapPx = context.resources.getDimensionPixelSize(R.dimen.pdf_popup_gap)
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val popup = this.popupView
        val height = popup!!.measuredHeight
        val width = popup.measuredWidth
        val anchorHeight = view.measuredHeight
        val anchorWidth = view.measuredWidth
        val rect = rects[0]
        val rect2 = rects[1]
        // Placement only happens when the first rectangle's y is less than the anchor height and
        // the second rectangle's x and y are positive.
        if (rect.y < anchorHeight && rect2.y > 0 && rect2.x > 0) {
            // extra only lowers spaceBelow; negative values count as 0.
            val max = maxOf(0, extra)
            val min = minOf(rect.y, rect2.y)
            val max2 = maxOf(rect.y, rect2.y)
            var leftmost: Int
            // The popup is centred on the x values that are positive. For example, with x values
            // of 100 and 300 and a popup width of 80, leftmost is (400 - 80) / 2 = 160.
            leftmost = if (rect.x > 0 && rect2.x > 0) {
                (rect.x + rect2.x - width) / 2
            } else if (rect.x > 0) {
                (rect.x - width) / 2
            } else if (rect2.x > 0) {
                (rect2.x - width) / 2
            } else {
                (anchorWidth - width) / 2
            }
            // With the top rectangle at y 300 and a handle gap of 20, spaceAbove is 280; a popup
            // 100 px tall then gets popupTop 180.
            val spaceAbove = min - context.resources.getDimensionPixelSize(R.dimen.pdf_handle_gap)
            val spaceBelow = anchorHeight - max - max2 - this.gapPx
            // Above the selection if it fits, else below it, else centred over it
            if (spaceAbove >= height) {
                popupTop = spaceAbove - height
                this.above = false
            } else if (spaceBelow >= height) {
                // above is set true only in this below-the-selection branch; updateArrows reads it
                // to pick which arrow is visible.
                popupTop = max2 + this.gapPx
                this.above = true
            } else {
                popupTop = (min + max2 - height) / 2
                this.above = false
            }
            // Keeps the popup on screen horizontally: on a 1080 px display with an 80 px popup, x
            // is clamped to 0 through 1000, so -40 becomes 0.
            val popupX = (leftmost + location[0]).coerceIn(0, maxOf(0, context.resources.displayMetrics.widthPixels - width))
            // If the popup is taller than the anchor, the upper bound drops to the anchor top and
            // y is pinned there.
            val popupY = (popupTop + location[1]).coerceIn(location[1], maxOf(location[1], (location[1] + anchorHeight) - height))
            val exclude = this.excludeRect
            if (exclude != null) {
                // If the popup cannot fit inside excludeRect, there is
                // no position. Otherwise it is clamped inside excludeRect.
                if (height > exclude.height) {
                    return null
                }
                if (width > exclude.width) {
                    return null
                }
                return intArrayOf(popupX.coerceIn(exclude.x, exclude.x + exclude.width - width), popupY.coerceIn(exclude.y, exclude.y + exclude.height - height))
            }
            return intArrayOf(popupX, popupY)
        }
        return null
    }

    fun dismissPopup() {
        if (isPopupShowing()) {
            popupWindow!!.dismiss()
        }
    }

    fun isPopupShowing(): Boolean = popupWindow?.isShowing == true

    fun reset() {
        keepOpen = false
        dismissPopup()
    }

    /**
     * While pinned, a request to clear suppression is ignored; turning suppression on also closes
     * any open popup.
     */
    fun updateSuppressed(value: Boolean) {
        if (pinned && !value) return
        suppressed = value
        if (value) dismissPopup()
    }

    fun showPopup(context: Context, anchor: View, layoutRes: Int, rects: Array<Rectangle>?, configure: ((View) -> Unit)?): View? {
        val visited = ArrayList<Context>()
        var current: Context? = context
        var activity: Activity? = null
        // Unwraps ContextWrapper layers until an Activity is found; visited ends the walk if a
        // base context repeats, and a null base context ends it too.
        while (current is ContextWrapper) {
            if (current is Activity) {
                activity = current
                break
            }
            // For DecorContext, the activity is read by reflection from its weak mActivityContext
            // field; any failure leaves activity null and the walk continues.
            if (current.javaClass.name == "com.android.internal.policy.DecorContext") {
                try {
                    val field = current.javaClass.getDeclaredField("mActivityContext")
                    field.isAccessible = true
                    activity = (field.get(current) as WeakReference<*>).get() as? Activity
                } catch (_: Exception) {
                }
            }
            if (activity != null) break
            visited.add(current)
            val next = current.baseContext
            current = if (next != null && !visited.contains(next)) next else null
        }
        if (activity == null || activity.isFinishing || activity.isDestroyed) return null
        if (suppressed || inhibited) return null
        dismissPopup()
        val inflated = LayoutInflater.from(context).inflate(layoutRes, null)
        this.popupView = inflated
        // configure runs before measuring so that visibility changes it makes affect the size.
        if (inflated != null && configure != null) {
            configure.invoke(inflated)
        }
        val popupView2 = this.popupView
        popupView2?.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
        if (computePosition(context, anchor, rects, 0) == null) {
            return null
        }
        // The first placement sets above; showing the matching arrow can change the height, so the
        // view is measured and placed again before showing.
        updateArrows()
        val popupView3 = this.popupView
        popupView3?.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0))
        val i = computePosition(context, anchor, rects, 0)
        if (i == null) {
            return null
        }
        // -2 is WRAP_CONTENT for both sides; showAtLocation with gravity 0 treats the computed x
        // and y as offsets from the top left.
        val ppWindow = PopupWindow(this.popupView, -2, -2)
        ppWindow.setContentView(this.popupView)
        ppWindow.isOutsideTouchable = true
        ppWindow.setOnDismissListener(PopupDismissListener())
        ppWindow.showAtLocation(anchor, 0, i[0], i[1])
        this.popupWindow = ppWindow
        return this.popupView
    }

    fun updateArrows() {
        val view = popupView ?: return
        // 0 is VISIBLE and 8 is GONE, so exactly one of the two arrows shows when both exist.
        view.findViewById<View>(R.id.popup_arrow_bottom)?.setVisibility(if (above) 0 else 8)
        view.findViewById<View>(R.id.popup_arrow_top)?.setVisibility(if (!above) 0 else 8)
    }
}
