package lib.zj.pdfeditor

/** A page view of the reader, under the name the page slider's handler casts it to. */
typealias PDFView = PageView
