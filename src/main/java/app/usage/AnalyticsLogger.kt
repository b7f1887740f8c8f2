package app.usage

import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/** What the reader does once a search in it ends. */
object AnalyticsLogger {

    /** Redraws the reader's pages, so the search marks show. */
    fun refresh(reader: PDFReaderActivity) = reader.refreshReader()
}
