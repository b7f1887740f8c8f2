package app.adapter

import android.view.View

/**
 * A long press on a page of the page grid starts select mode with that page selected (the
 * document screen's selectionChanged); it is taken here, so it does not end as a click.
 */
class ItemLongClickListener(
    private val adapter: DocumentListAdapter,
    private val holder: DocumentListAdapter.DocumentViewHolder,
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val position = holder.adapterPosition
        if (!adapter.selectMode && position >= 0 && adapter.rows[position].type == 0) {
            adapter.selectMode = true
            adapter.rows[position].selected = true
            adapter.activity.selectionChanged = true
            adapter.notifyDataSetChanged()
            adapter.activity.refreshSelectionState()
        }
        return true
    }
}
