package zalrorio.scan.pdf.scanner.free.reader

/** The reader's page scroll handle, under the name the dispatchers use. */
typealias RecyclerScrollHandle = PDFScrollHandle
