package callback

import android.app.Activity
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectAdapter

/**
 * The PDF-to-image picker's answer to a tapped file: opens it in the converter under request
 * code 1210, which the picker's onActivityResult matches to close itself.
 */
class PdfSelectCallback(private val activity: Activity) : ToolsPDFSelectAdapter.OnItemActionListener {
    override fun onItemAction(position: Int, item: MediaFileModel) {
        if (position >= 0) PDF2ImgLoadActivity.launch(activity, item.filePath, 1210)
    }
}
