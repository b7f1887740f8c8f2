/*
 * Deletes a text block from a page editor once the core reports it empty. The emptiness check runs
 * in the caller's context. Removal then switches to the main dispatcher, resets the editor's state
 * and mode, redraws the page view, and queues a delete task.
 */
package app.reader.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.PageView
import lib.zj.pdfeditor.ZjPDFCore
import pdf.textedit.BlockEntity
import pdf.textedit.DeleteBlockTask
import pdf.textedit.EditMode

class DeleteEmptyBlockCoroutine(
    val core: ZjPDFCore,
    val pageIndex: Int,
    val block: BlockEntity,
    val pageView: PageView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (core.editorIsEmptyBlock(pageIndex, block.index)) {
            withContext(Dispatchers.Main, RemoveBlockCoroutine(pageView, block))
        }
    }
}

class RemoveBlockCoroutine(
    val pageView: PageView,
    val block: BlockEntity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val editor = (pageView as PDFPageView).textEditor
        val page = editor.pageIndex
        editor.clearEditState()
        editor.setMode(EditMode.NONE)
        editor.pageView.invalidate()
        // The page index comes from the editor, not from the pageIndex used in the emptiness
        // check.
        editor.postTask(DeleteBlockTask(editor, page, block))
    }
}
