/*
 * Click callback passing the adapter's items and the stored index to the adapter's listener.
 */
package app.album

import android.view.View
import zalrorio.scan.pdf.scanner.free.logic.pick.PhotoGridAdapter

class ActionClickListener(
    val adapter: PhotoGridAdapter,
    val index: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.listener.onItemClick(adapter.items, index)
    }
}
