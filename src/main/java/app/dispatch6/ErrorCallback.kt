package app.dispatch6

import com.google.android.spw.wp.control.PrintWord

/**
 * Posted to the editor's main thread when a background step on [printWord] failed; [kind] tells
 * which step (3: reading the selected text after the focus moved up). The panel is then told that
 * no text is selected, as PrintWord does itself when there is no selection.
 */
class ErrorCallback(val printWord: PrintWord, val showSelection: Boolean, val kind: Int) : Runnable {
    override fun run() {
        val host = printWord.editorHost ?: return
        host.panel.selectionHandler.onSelectionChanged(null, showSelection)
    }
}
