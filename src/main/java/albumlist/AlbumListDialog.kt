/*
 * Albums load in the background after the dialog is built, so the list opens empty and fills in
 * later. Their names go into the adapter in the same order as the albums list, so a row's position
 * is also the album's index.
 */
package albumlist

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import media.AlbumInfo
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository

/**
 * The gallery's albums to choose from in the picture picker; the album tapped goes to the
 * listener and the dialog closes.
 */
class AlbumListDialog : DialogFragment() {

    /** What the picker hears from the dialog. */
    interface Callbacks {
        fun interface AlbumChangeListener {
            fun onAlbumChanged(album: AlbumInfo)
        }
    }

    var albumChangeListener: Callbacks.AlbumChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        val albums = ArrayList<AlbumInfo>()
        val list = ListView(context).apply { this.adapter = adapter }
        // getOrNull skips a tap on a position that has no album. The dialog closes on every tap,
        // even when no listener is set.
        list.setOnItemClickListener { _, _, position, _ ->
            albums.getOrNull(position)?.let { albumChangeListener?.onAlbumChanged(it) }
            dismissAllowingStateLoss()
        }
        // lifecycleScope cancels this load when the fragment is destroyed, so a dialog closed
        // early gets no rows.
        lifecycleScope.launch {
            albums.addAll(PickPictureRepository.getInstance().loadAlbums(context))
            adapter.addAll(albums.map { it.name })
        }
        return AlertDialog.Builder(context).setView(list).create()
    }
}
