package app.compat

import ai.folder.AiDocument
import android.view.View
import app.search.FileSearchAdapter
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity

/** The check icon of a document row in the search list: opens the document, as the row does. */
class CheckClickListener(
    private val kind: Int,
    private val adapter: FileSearchAdapter,
    private val document: AiDocument
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewDocActivity.open(adapter.activity, document.documentId)
    }
}
