/*
 * Click callback that toggles one photo's selection through the adapter and then reports the item
 * to the adapter's listener.
 */
package app.album

import android.view.View
import app.photo.PhotoItem
import zalrorio.scan.pdf.scanner.free.logic.pick.PhotoGridAdapter

class CheckToggleListener(
    val holder: PhotoGridAdapter.PhotoViewHolder,
    val item: PhotoItem,
    val adapter: PhotoGridAdapter,
    val position: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Asks the parent view not to intercept further touch events of this gesture.
        holder.itemView.parent.requestDisallowInterceptTouchEvent(true)
        if (!item.selected) adapter.select(position) else adapter.deselect(position)
        adapter.listener.onSelectionChanged(item)
    }
}
