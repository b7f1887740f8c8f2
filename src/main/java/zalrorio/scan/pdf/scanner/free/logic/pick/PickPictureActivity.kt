package zalrorio.scan.pdf.scanner.free.logic.pick

import android.widget.Toast
import app.album.AlbumActivityLogic
import app.album.AlbumOptions
import app.photo.PhotoItem
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R

/**
 * Picks pictures from the gallery into a document: as many as the document type takes (one for
 * a single-page or OCR document); import hands them on to the crop screen.
 *
 * Extras: "gwer" the document type's value, "wgwrg" the folder of a new document, "rtehgy" and
 * "yjttk" the document and page of an added page or a retake, "werg" the path a retake replaces.
 */
class PickPictureActivity : PickPictureBaseActivity() {

    val thisLogic: AlbumActivityLogic by lazy { AlbumActivityLogic(this) }

    private val options: AlbumOptions by lazy {
        val single = thisLogic.isSingleOrOcr()
        AlbumOptions(if (single) 1 else thisLogic.documentType.maxCount, single, false)
    }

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

    /** In single mode a tap picks the picture and imports it; otherwise it toggles its selection. */
    override fun onItemClick(items: List<PhotoItem>, index: Int) {
        val adapter = photoAdapter ?: return
        val photo = items.getOrNull(index) ?: return
        if (options.isSingleMode) {
            PickPictureRepository.getInstance().reset()
            adapter.selectAt(index)
            launch { finishSelectAndReturnResult() }
            return
        }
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

    /** Refreshes the select-all icon and the import button after a select-all tap. */
    fun updateSelectAllState() {
        selectAllIV.isSelected = photoAdapter?.isAllSelected() == true
        updateImportButton()
    }

    private fun updateImportButton() {
        val count = PickPictureRepository.getInstance().getSelectedPhotos().size
        importTVBT.isEnabled = count > 0
        importTVBT.text = getString(R.string.pick_import_count, count)
    }
}
