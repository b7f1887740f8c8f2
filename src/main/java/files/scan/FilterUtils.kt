/*
 * Keeps only PDF, Word, spreadsheet or presentation models for the saved all-files type 1 to 4;
 * any other value returns the list unchanged.
 */
package files.scan

import android.content.Context
import app.filedata.AppSettings
import files.media.MediaFileModel

internal fun List<MediaFileModel>.filterByType(context: Context): List<MediaFileModel> {
    return when (AppSettings.getInstance(context).getAllFilesType()) {
        1 -> filter { it.isPdf() }
        2 -> filter { it.isWord() }
        3 -> filter { it.isSpreadsheet() }
        4 -> filter { it.isPresentation() }
        else -> this
    }
}
