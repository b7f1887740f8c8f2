package zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img

/** The extras under which the PDF select pages hand their result back. */
object IntentKeys {
    /** The path of the picked PDF. */
    const val WORK_PDF = "work_pdf"
}
