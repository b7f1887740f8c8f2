package zalrorio.scan.pdf.scanner.free.logic.pick

import android.widget.Toast
import app.album.AlbumOptions
import app.photo.PhotoItem
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R

/**
 * Picks pictures from the gallery to add to the pages on the crop screen ("cut add"); import
 * adds one page per picture to the document being made and returns RESULT_OK.
 *
 * Extra: "max" how many pictures may still be added (9 when absent).
 */
class PickPictureCutAddActivity : PickPictureBaseActivity() {

    private val options: AlbumOptions by lazy { AlbumOptions(intent.getIntExtra("max", 9), false, false) }

    override fun createAdapterItems(): AlbumOptions = options

    override fun initData() {
        super.initData()
        initRequiredViews()
    }

    override fun initRequiredViews() {
        importTVBT.setOnClickListener {
            importTVBT.isEnabled = false
            launch { finishSelectAndReturnResult() }
        }
        updateImportButton()
    }

    override fun onItemClick(items: List<PhotoItem>, index: Int) {
        val adapter = photoAdapter ?: return
        val photo = items.getOrNull(index) ?: return
        if (photo.selected) adapter.deselectAt(index)
        else if (PickPictureRepository.getInstance().getSelectedPhotos().size < options.maxSize) adapter.selectAt(index)
        else onLimitReached(photo)
        onPhotoChecked(photo)
    }

    override fun onSelectionChanged(item: PhotoItem) = updateImportButton()

    override fun onPhotoChecked(photo: PhotoItem) = updateImportButton()

    override fun onLimitReached(photo: PhotoItem) {
        Toast.makeText(this, getString(R.string.pick_limit_reached, options.maxSize), Toast.LENGTH_SHORT).show()
    }

    /** The photo grid, which selects or deselects every picture for the select-all toggle. */
    val selectAllHelper: PhotoGridAdapter? get() = photoAdapter

    /** Refreshes the import button after a select-all tap. */
    fun updateSelectAllState() = updateImportButton()

    private fun updateImportButton() {
        val count = PickPictureRepository.getInstance().getSelectedPhotos().size
        importTVBT.isEnabled = count > 0
        importTVBT.text = getString(R.string.pick_import_count, count)
    }
}
