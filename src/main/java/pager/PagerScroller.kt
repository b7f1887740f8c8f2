package pager

import android.content.Context
import androidx.viewpager2.widget.ViewPager2

/**
 * Moves a pager to another page.
 */
object PagerScroller {
    /** Scrolls [pager] smoothly to [page]. */
    @JvmStatic
    fun smoothScrollToPage(pager: ViewPager2, context: Context, page: Int) {
        pager.setCurrentItem(page, true)
    }
}
