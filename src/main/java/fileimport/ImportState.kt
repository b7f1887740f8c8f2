package fileimport

import app.media2.MediaImportManager

/**
 * The document another app opened this app with, as MainActivity reads it: a view of the import
 * that MediaImportManager runs.
 */
object ImportState {
    /** The readable path of the document; empty while it is still being copied. */
    val filePath: String
        get() = MediaImportManager.resultPath

    /** True while a content:// document is being copied into the app. */
    val isContentUri: Boolean
        get() = MediaImportManager.importing

    /** True when filePath is the raw URI path, which only the storage permission makes readable. */
    val needsPermission: Boolean
        get() = MediaImportManager.fallbackUsed
}
