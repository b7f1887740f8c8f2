package app.search

import android.text.Spanned
import androidx.recyclerview.widget.RecyclerView
import zalrorio.scan.pdf.scanner.free.utils.setEllipsizedSpanned

/**
 * Posted to a search row's name view once it has its width: puts the row's highlighted name in
 * it, cut to that width. Kind 0 is a folder row's name, any other kind a document row's title.
 */
class ItemRunnable(
    private val item: FileSearchAdapter.AdapterData,
    private val holder: RecyclerView.ViewHolder,
    private val adapter: FileSearchAdapter,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val name = item.fileNameSpanned as? Spanned ?: return
        val view = if (kind == 0) (holder as FileSearchAdapter.FolderViewHolder).nameText
        else (holder as FileSearchAdapter.DocumentViewHolder).titleText
        setEllipsizedSpanned(name, view, adapter.query, view.width, adapter.context)
    }
}
