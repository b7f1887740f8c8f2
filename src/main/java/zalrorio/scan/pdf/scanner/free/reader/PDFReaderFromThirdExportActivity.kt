package zalrorio.scan.pdf.scanner.free.reader

/**
 * The reader for a PDF that another app exported to this one: the same reader, which on close
 * goes on to the main screen instead of back to the other app.
 */
class PDFReaderFromThirdExportActivity : PDFReaderActivity()
