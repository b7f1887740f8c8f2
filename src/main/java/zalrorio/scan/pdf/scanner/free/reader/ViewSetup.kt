/*
 * Builds a PDF reader view for an opened core and adds it to the preview activity's container. It
 * enables the convert button, wires the adapter and core, starts at the first page and connects
 * the scroll handle. It then fills the page labels and the title from the activity's file model.
 * PageScrollListener keeps the current-page label in step as pages change.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import lib.zj.pdfeditor.PDFPageAdapter
import lib.zj.pdfeditor.PDFReaderView
import lib.zj.pdfeditor.ZjPDFCore
import pagescroll.OnPageScrollListener
import support.PageAdapterSupport
import java.text.SimpleDateFormat
import java.util.Locale

internal class ViewSetup(private val activity: ToolDrateTroPreviewActivity,private val core: ZjPDFCore) {

    fun run() {
        activity.convertButton().isEnabled = true
        val pdfView = PDFReaderView(activity)
        pdfView.setBackgroundColor(Color.parseColor("#E9EBF0"))
        pdfView.setAdapter(PDFPageAdapter(activity, PageAdapterSupport(), core))
        pdfView.setCore(core, false)
        pdfView.displayedViewIndex = 0
        // The cast is nullable, so a null handle passes, but a non-null value of another type
        // throws ClassCastException.
        pdfView.scrollHandle = activity.scrollHandle.value as PDFScrollHandle?
        val handle = activity.scrollHandle.value as PDFScrollHandle?
        if (handle != null) {
            // Cancelling the pending hide runnable keeps it from hiding the handle that is made
            // visible just below, unless keepHidden is set.
            handle.hideHandler.removeCallbacks(handle.hideRunnable)
            if (!handle.keepHidden) {
                handle.visibility = View.VISIBLE
            }
        }
        // Page labels are 1-based: the first page shows "1", and the total comes from
        // core.countPages().
        activity.currentPageView?.text = "1"
        activity.totalPagesView?.text = "${core.countPages()}"
        pdfView.setOnPageScrollListener(PageScrollListener(activity))
        (activity.pdfContainer.value as ViewGroup).addView(
            pdfView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        // fileModel is force-unwrapped, so run() throws if the activity has no file model set.
        activity.titleView.value.text =
            activity.fileModel!!.fileName
    }

    class PageScrollListener(private val activity: ToolDrateTroPreviewActivity) : OnPageScrollListener {

        override fun onScrollStart() = Unit

        override fun onScrollEnd() = Unit

        @SuppressLint("SetTextI18n")
        override fun onPageChanged(page: Int) {
            // The page index is zero-based, so page 0 shows "1" and page 4 shows "5".
            activity.currentPageView?.text = "${page + 1}"
            if (activity.totalPagesView != null) {
                activity.totalPagesView!!.text = "${activity.pdfCore?.countPages()}"
            }
        }
    }
}
