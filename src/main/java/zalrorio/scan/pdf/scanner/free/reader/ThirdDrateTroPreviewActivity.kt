package zalrorio.scan.pdf.scanner.free.reader

/** The Word tool's preview of a PDF another app handed over: the file is imported as it opens. */
class ThirdDrateTroPreviewActivity : ToolDrateTroPreviewActivity()
