/*
 * Applies a range-selection gesture to the picker's photo adapter. The range from start to end is
 * either all selected or all deselected, and each photo in range that exists is passed to the
 * activity's onPhotoChecked. The mode is kept in the activity's isSelectAll field, which changes
 * only when select is true and otherwise carries over from the previous call.
 */
package app.album

import app.selection.SelectionListener
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureBaseActivity
import app.photo.PhotoItem

class AlbumSelectionListener(private val album: PickPictureBaseActivity) : SelectionListener {
    override val selection: MutableSet<Any>
        get() = HashSet()

    override fun onSelectionChanged(start: Int, end: Int, count: Boolean, select: Boolean) {
        val activity = album

        // The item at start decides the mode. If it was unselected, the range gets selected; if it
        // was selected, the range gets deselected. A missing adapter or an out-of-range start
        // counts as unselected.
        if (select) {
            val adapter = activity.photoAdapter
            val isSel = if (adapter == null || start < 0 || start >= adapter.photoItems.size) {
                false
            } else {
                adapter.photoItems[start].selected
            }
            activity.isSelectAll = !isSel
        }

        // The range is inclusive, so start 2 and end 4 covers three items. If start is greater
        // than end, nothing runs, and indices outside the list are skipped.
        for (i in start..end) {
            val photo: PhotoItem?

            if (activity.isSelectAll) {
                val adapter = activity.photoAdapter
                if (adapter != null && i >= 0 && i < adapter.photoItems.size) {
                    // selectAt and deselectAt run only for items whose state changes, but
                    // onPhotoChecked still fires for every in-range item.
                    if (!adapter.photoItems[i].selected) {
                        adapter.selectAt(i)
                    }
                    photo = adapter.photoItems[i]
                } else {
                    photo = null
                }
            } else {
                val adapter = activity.photoAdapter
                if (adapter != null && i >= 0 && i < adapter.photoItems.size) {
                    if (adapter.photoItems[i].selected) {
                        adapter.deselectAt(i)
                    }
                    photo = adapter.photoItems[i]
                } else {
                    photo = null
                }
            }

            if (photo != null) {
                activity.onPhotoChecked(photo)
            }
        }
    }
}
