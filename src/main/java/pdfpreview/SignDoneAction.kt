package pdfpreview

/** What the preview runs once the signature process sheet is dismissed and sign mode is left. */
typealias SignDoneAction = () -> Unit
