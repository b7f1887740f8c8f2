package app.fragment

import android.view.View

/**
 * Tap on a page of the share preview: the page is checked or unchecked, and the adapter notes
 * that its selection changed.
 */
class ScanTask(
    private val holder: AiDocumentAdapter.DocumentViewHolder,
    private val adapter: AiDocumentAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val positions = adapter.selectedPositions
        if (!positions.remove(position)) {
            positions.add(position)
        }
        holder.thumbnail.isSelected = positions.contains(position)
        adapter.isDirty = true
    }
}
