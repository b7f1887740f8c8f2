package app.item

import ai.folder.AiDocument
import android.view.View
import app.search.FileSearchAdapter
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity

/** A document row of the search list (kind 9): opens the document. */
class AddDocumentClickListener(
    private val kind: Int,
    private val adapter: FileSearchAdapter,
    private val document: AiDocument,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewDocActivity.open(adapter.activity, document.documentId)
    }
}
