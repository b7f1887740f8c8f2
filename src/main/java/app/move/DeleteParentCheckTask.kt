package app.move

import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFileActivity

// Deletes the document the moved files came from when the activity asks for it; returns whether it was deleted.
suspend fun judgeIsNeedDeleteMovedParentDocument(activity: MoveFileActivity): Boolean {
    if (!activity.needCheckParent || activity.selectedFiles.isEmpty()) {
        return false
    }

    // Only the first selected file's dirPath is used to find the source document.
    val parentDoc = FileDataRepo.getInstance(activity).findAiDocumentByPath(activity.selectedFiles.first().dirPath)
        ?: return false

    // If the document or its folder can't be found, nothing is deleted and false is returned.
    val parentFolder = FileDataRepo.getInstance(activity).findAiFolderByPath(parentDoc.dirPath)
        ?: return false

    FileDataRepo.getInstance(activity).deleteAiDocuments(activity, parentFolder, arrayListOf(parentDoc))

    return true
}
