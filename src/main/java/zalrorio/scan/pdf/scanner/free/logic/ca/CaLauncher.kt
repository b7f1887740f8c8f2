package zalrorio.scan.pdf.scanner.free.logic.ca

import android.app.Activity
import app.enums.DocumentType
import app.filedata.FileDataRepo

/**
 * Starts the capture screen into the folder at a path: the path form of
 * [CameraActivityLogic.Launcher.startCapture]. A path no folder has starts it with no folder (-1).
 */
object CaLauncher {

    /**
     * [defaults] marks the arguments left to their defaults: bit 4 the document type (a new
     * document), bit 8 [clearDocument] (true), bit 16 [fromFunction] (false).
     */
    @JvmStatic
    fun launch(
        activity: Activity, folderPath: String, type: DocumentType?,
        clearDocument: Boolean, fromFunction: Boolean, defaults: Int
    ) {
        val folderId = FileDataRepo.getInstance(activity).findAiFolderByPath(folderPath)?.id ?: -1L
        CameraActivityLogic.Launcher.startCapture(
            activity, folderId,
            if (type == null || defaults and 4 != 0) DocumentType.TYPE_CREATE_NEW else type,
            if (defaults and 8 != 0) true else clearDocument,
            if (defaults and 16 != 0) false else fromFunction
        )
    }
}
