/*
 * Click listener for the page list that posts a jump to the clicked zero-based position, half a
 * second after the click.
 */
package app.scroll

import android.view.View
import android.widget.AdapterView
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter

/**
 * 页面列表点击监听器
 */
class PageItemClickListener(val scrollHandle: WPSViewerScrollHandleInter) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // pageListView must be non-null here or the !! throws.
        scrollHandle.pageListView!!.postDelayed(PageJumpTask(scrollHandle, position, 0), 500)
    }
}
