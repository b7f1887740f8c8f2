package app.adapter

import ai.folder.AiDocument
import android.content.Intent
import android.view.View
import fenbevo.AiDocumentAdapter
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity

/**
 * Kind 0: a page of the document screen's grid opens the pages at full width, at that page (for
 * a result, so the document reloads on return). Any other kind: a document of the erase search
 * list opens the document.
 */
class DocumentClickListener(private val kind: Int, private val owner: Any, private val target: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = (owner as DocumentListAdapter).activity
                val position = (target as DocumentListAdapter.DocumentViewHolder).adapterPosition
                val document = activity.document ?: return
                if (position < 0) return
                val intent = Intent(activity, ViewFileActivity::class.java)
                    .putExtra(ViewFileActivity.EXTRA_DOC_ID, document.documentId)
                    .putExtra(ViewFileActivity.EXTRA_POSITION, position)
                activity.startActivityForResult(intent, ViewDocActivity.REQUEST_CODE)
            }
            else -> ViewDocActivity.open((owner as AiDocumentAdapter).activity, (target as AiDocument).documentId)
        }
    }
}
