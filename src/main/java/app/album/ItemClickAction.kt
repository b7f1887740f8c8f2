/*
 * Handles a click on one grid cell by toggling the photo at its position and reporting the change
 * to the adapter's listener. Selecting is capped by the options' maxSize; deselecting never is.
 */
package app.album

import android.view.View
import app.photo.PhotoItem
import zalrorio.scan.pdf.scanner.free.logic.pick.PhotoGridAdapter
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository

class ItemClickAction(
    private val item: PhotoItem,
    private val adapter: PhotoGridAdapter,
    private val position: Int
) : ((View) -> Unit) {
    override fun invoke(view: View) {
        val photoItem = item
        val gridAdapter = adapter
        val pos = position
        if (photoItem.selected) {
            gridAdapter.deselectAt(pos)
            gridAdapter.listener.onPhotoChecked(photoItem)
        } else {
            // The limit counts selections in the shared PickPictureRepository, not in this
            // adapter. With maxSize 5 and five photos already selected, the click goes to
            // onLimitReached and the photo stays unselected.
            val selectedCount = PickPictureRepository.getInstance().getSelectedPhotos().size
            val maxSize = gridAdapter.options.maxSize
            val selectListener = gridAdapter.listener

            if (selectedCount < maxSize) {
                gridAdapter.selectAt(pos)
                selectListener.onPhotoChecked(photoItem)
            } else {
                selectListener.onLimitReached(photoItem)
            }
        }

        // All cells are refreshed after any click, including one rejected at the limit.
        gridAdapter.notifyItemRangeChanged(0, gridAdapter.photoItems.size)
    }
}
