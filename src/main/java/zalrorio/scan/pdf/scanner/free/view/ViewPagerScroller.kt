package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * A scroller that turns a ViewPager's pages over [scrollDuration] ms, whatever duration the pager
 * asks for. [attachTo] puts it into the pager in place of the pager's own.
 */
class ViewPagerScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    var scrollDuration = 250

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    /** ViewPager keeps its scroller in a private field; it is replaced by reflection. */
    fun attachTo(pager: ViewPager) {
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(pager, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
