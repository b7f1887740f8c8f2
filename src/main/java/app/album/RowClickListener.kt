/*
 * Single click callback shared by two adapters: it casts its owner according to kind and reports
 * either the photo grid's items with the position, or the file at that position.
 */
package app.album

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import zalrorio.scan.pdf.scanner.free.logic.importfiles.AppShowInfo
import zalrorio.scan.pdf.scanner.free.logic.importfiles.FileListAdapter
import zalrorio.scan.pdf.scanner.free.logic.pick.PhotoGridAdapter

// kind picks which adapter the clicked row belongs to
class RowClickListener(
    val owner: RecyclerView.Adapter<*>,
    val position: Int,
    val kind: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                val adapter = owner as PhotoGridAdapter
                adapter.listener.onItemClick(adapter.items, position)
            }

            else -> {
                // Any kind other than 0 assumes a FileListAdapter, so a mismatched owner makes
                // this cast throw.
                val adapter = owner as FileListAdapter
                adapter.listener.onFileClick(adapter.files[position])
            }
        }
    }
}
