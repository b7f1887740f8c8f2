/*
 * Lets the user pick a single image and return its path to the caller. A tap on a valid position
 * sends that item's path back under the "result_path" extra with RESULT_OK and closes the screen.
 * The bottom selection view stays hidden, and the selection callbacks do nothing.
 */
package zalrorio.scan.pdf.scanner.free.reader.edit

import android.content.Intent
import android.view.View
import app.album.AlbumOptions
import java.util.ArrayList
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureBaseActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository
import app.photo.PhotoItem

class PickImageEditPDFActivity : PickPictureBaseActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    override fun initRequiredViews() {
        selectedBottomView.visibility = View.GONE
    }

    override fun onItemClick(allPhotoModelList: List<PhotoItem>, position: Int) {
        // A position outside the list is ignored instead of throwing IndexOutOfBoundsException.
        if (0 <= position && position < allPhotoModelList.size) {
            returnPhotoResult(allPhotoModelList[position])
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the shared repository is reset each time this screen comes to
        // the front.
        PickPictureRepository.AppSingleton.getInstance().reset()
    }

    override fun createAdapterItems(): AlbumOptions {
        return AlbumOptions(1, true, false)
    }

    override fun onSelectionChanged(photoModel: PhotoItem) {}

    override fun onPhotoChecked(photoModel: PhotoItem) {}

    override fun onLimitReached(photoModel: PhotoItem) {}

    fun returnPhotoResult(photoModel: PhotoItem) {
        // An item with an empty path returns nothing and leaves the screen open.
        if (photoModel.path.isEmpty()) {
            return
        }
        setResult(RESULT_OK, Intent().putExtra("result_path", photoModel.path))
        finish()
    }
}
