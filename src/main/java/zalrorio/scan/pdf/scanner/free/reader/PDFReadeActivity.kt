package zalrorio.scan.pdf.scanner.free.reader

/** The PDF reader screen, under the name its save, import and password helpers use. */
typealias PDFReadeActivity = PDFReaderActivity
