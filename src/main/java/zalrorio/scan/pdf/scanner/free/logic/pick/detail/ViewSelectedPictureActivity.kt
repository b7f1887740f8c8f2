package zalrorio.scan.pdf.scanner.free.logic.pick.detail

import app.enums.DocumentType
import app.photo.PhotoItem
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository

/**
 * The pictures picked so far, one at a time; the icon unpicks or picks again the one shown,
 * within the page limit of the capture kind (extra "mvchf"). Back returns 3345, import 4567.
 */
class ViewSelectedPictureActivity : PictureDetailActivity() {
    val pickConfig: DocumentType by lazy { app.scan.ScanHelpers.typeFromValue(intent.getIntExtra("mvchf", DocumentType.TYPE_CREATE_NEW.value)) }

    override fun loadPhotos(): List<PhotoItem> = ArrayList(PickPictureRepository.getInstance().selectedList)

    /** The count of picked pictures is shown in the title with the one shown. */
    fun refreshSelectedCount() {
        photoThumbRCVAdapter.notifyItemChanged(currentIndex)
        refreshTitle()
    }

    /** Busy once import was tapped: the screen is then finishing. */
    fun isBusy(): Boolean = isFinishing
}
