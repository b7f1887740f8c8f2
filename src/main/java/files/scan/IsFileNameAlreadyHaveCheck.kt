/*
 * Reports whether the database already holds a media file with the same type, name and path as the
 * given model; any match counts.
 */
package files.scan

import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase

fun isFileNameAlreadyHaveCheck(activity: android.app.Activity, newFile: MediaFileModel): Boolean {
    val dao = MediaFileDatabase.getInstance(activity).mediaFileDao()
    val matched: List<MediaFileModel> = dao.getByPathAndName(
        newFile.fileType,
        newFile.fileName,
        newFile.filePath,
    )
    return matched.isNotEmpty()
}
