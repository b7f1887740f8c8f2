/*
 * A tap on a picture starts a coroutine that copies its file off the main thread and opens the
 * crop screen under request 5202 only if the copy worked. onActivityResult then hands an OK result
 * and its data back and closes the picker. A cancelled crop leaves the picker open for another
 * tap. The selection, check and limit callbacks do nothing, since no picture stays selected here.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.album.AlbumOptions
import app.filedata.FileDataRepo
import app.photo.PhotoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity
import java.io.File

/**
 * Picks one picture of a handwritten signature from the gallery, copies it to the scan image
 * file and opens the signature crop screen on it; that screen's result is returned.
 */
class PickPictureSignatureActivity : PickPictureBaseActivity() {

    /**
     * Max size 1 with single mode on, so the grid acts as a one-tap picker.
     */
    private val options by lazy { AlbumOptions(1, true, false) }

    override fun createAdapterItems(): AlbumOptions = options

    override fun initRequiredViews() {}

    override fun onItemClick(items: List<PhotoItem>, index: Int) {
        val photo = items.getOrNull(index) ?: return
        launch {
            val copied = withContext(Dispatchers.IO) {
                // runCatching turns any failure of the path lookup, folder creation or copy into
                // false, which shows a toast instead of crashing.
                runCatching {
                    val target = File(FileDataRepo.getInstance(this@PickPictureSignatureActivity).getScanImagePath(this@PickPictureSignatureActivity))
                    target.parentFile?.mkdirs()
                    // overwrite = true replaces an earlier signature image at the same path.
                    File(photo.path).copyTo(target, overwrite = true)
                }.isSuccess
            }
            if (copied) {
                startActivityForResult(Intent(this@PickPictureSignatureActivity, CutSignatureActivity::class.java), REQUEST_CUT_SIGNATURE)
            } else {
                Toast.makeText(this@PickPictureSignatureActivity, getString(R.string.tools_generic_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onSelectionChanged(item: PhotoItem) {}
    override fun onPhotoChecked(photo: PhotoItem) {}
    override fun onLimitReached(photo: PhotoItem) {}

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CUT_SIGNATURE && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }

    companion object {
        const val REQUEST_CUT_SIGNATURE = 5202
    }
}
