package zalrorio.scan.pdf.scanner.free.reader

/** The open-file callback of the preview is the one that fetches the PDF for the Word tool. */
typealias OpenFileCallback = PdfToWordFetchCallback
