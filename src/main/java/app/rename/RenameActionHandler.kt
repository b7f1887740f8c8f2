package app.rename

import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity

/**
 * The rename dialog's name check for [kind] 5, the merged scan document: true when a document of
 * that name already stands in the activity's current folder, so the dialog shows the duplicate
 * message instead of saving.
 */
class RenameActionHandler(private val target: Any, private val kind: Int) : (String) -> Boolean {
    override fun invoke(name: String): Boolean {
        return (target as ToolsEditMergeSortDocActivity).currentFolder.aiDocumentList.any { it.displayName == name }
    }
}
