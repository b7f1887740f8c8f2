package pdf.image

import files.media.MediaFileModel

/**
 * The open step of a PDF load, as [PdfFileLoader] runs it: [PdfOpenCheck] on the file of the
 * session. Without a file there is nothing to open; the loader reports that failure itself.
 */
class LoaderRegistry(private val loader: PdfLoadSession, private val file: MediaFileModel?) : () -> Unit {
    override fun invoke() {
        if (file != null) {
            PdfOpenCheck(loader, file).check()
        }
    }
}
