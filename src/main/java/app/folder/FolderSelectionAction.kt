package app.folder

import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity

/** The share button of a folder's select bar: the selected documents go to the share flow. */
object FolderSelectionAction {
    fun start(activity: ViewFolderActivity) {
        val documents = activity.adapter.getSelectedFolders()
        if (documents.isEmpty()) return
        activity.getFileActions()?.startShare(documents, null, shareMode = "homefile")
    }
}
