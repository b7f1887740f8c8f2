/*
 * Checks on coroutines whether a reader page holds editable content and reports the answer to the
 * activity. The outer job switches to the main dispatcher to look up the page's child view, and
 * that check then moves to the IO dispatcher to read the view's text and image annotations. A
 * negative page index, a missing reader view, or a child that is not a page view all yield false.
 */
package app.reader.tasks

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.PageView
import lib.zj.pdfeditor.ReaderView
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class CanShowGuideViewCoroutine(
    val pageIndex: Int,
    val activity: PDFReaderActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both outcomes go through onEditableChecked, so the activity is told even when the page
        // cannot be checked.
        val hasEditable = withContext(Dispatchers.Main, HasEditableCheckCoroutine(pageIndex, activity))
        if (hasEditable) {
            activity.onEditableChecked(true)
        } else {
            activity.onEditableChecked(false)
        }
    }
}

class HasEditableCheckCoroutine(
    val pageIndex: Int,
    val activity: PDFReaderActivity
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        if (pageIndex < 0) {
            return false
        }
        val readerView: ReaderView? = activity.readerView
        if (readerView == null) {
            return false
        }
        // The lookup runs under the main dispatcher, and the IO step only reads the view it is
        // given, which may be null.
        val childView = readerView.getChildView(pageIndex)
        return withContext(Dispatchers.IO, PageContentCheckCoroutine(activity, childView))
    }
}

class PageContentCheckCoroutine(
    val activity: PDFReaderActivity,
    val childView: View?
) : suspend (CoroutineScope) -> Boolean {

    // A page is editable when it has text or image annotations.
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        var hasEditable = false
        // The reader view is read again here, so one cleared after the lookup also yields false.
        if (activity.readerView != null) {
            val view = childView
            if (view is PageView) {
                // Text is checked first, and annotations are consulted only when the text is null
                // or empty. Any exception leaves the result false.
                try {
                    val text = view.text
                    if (text == null || text.size <= 0) {
                        val imagesAnotations = view.imagesAnotations
                        if (imagesAnotations != null && imagesAnotations.size > 0) {
                            hasEditable = true
                        }
                    } else {
                        hasEditable = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return hasEditable
    }
}
