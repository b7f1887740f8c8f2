package pdf.textedit

/** The style change a block selection reports, under the name the dispatchers use. */
typealias Rect = SelectionCallback
