package app.reader.tasks

import android.view.View
import androidx.appcompat.app.signature.SignatureImageViewGroup
import lib.zj.pdfeditor.PageImageItem
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * A signature placed over a page in the reader: the reader, the page picture it was made from, its
 * view on the signature layer and the page view under it. The signature's option popup hands it on
 * to its remove step.
 */
class SignatureListener(
    val activity: PDFReaderActivity,
    val overlay: PageImageItem,
    val signatureView: SignatureImageViewGroup,
    val pageView: View
)
