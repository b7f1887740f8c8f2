package pdf.textedit

/** The text editor's event listener (the helper's pageListener), under the name the dispatchers use. */
typealias BlockSelectionListener = TextEditorCallbackProxy
