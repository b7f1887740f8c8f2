package zalrorio.scan.pdf.scanner.free.logic.pick.detail

import app.enums.DocumentType
import app.photo.PhotoItem
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository

/**
 * The pictures of the album being picked from, one at a time; the icon picks or unpicks the one
 * shown, within the page limit of the capture kind (extra "mvchf"). Back returns 435, import 2567.
 */
class ViewPictureActivity : PictureDetailActivity() {
    val photoModelList: ArrayList<PhotoItem> get() = photoList
    val limit: DocumentType by lazy { app.scan.ScanHelpers.typeFromValue(intent.getIntExtra("mvchf", DocumentType.TYPE_CREATE_NEW.value)) }

    override fun loadPhotos(): List<PhotoItem> = PickPictureRepository.getInstance().photoItems

    /** True once import was tapped: the screen is then finishing. */
    fun isImportDone(): Boolean = isFinishing
}
