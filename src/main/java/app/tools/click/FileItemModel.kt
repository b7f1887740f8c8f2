package app.tools.click

import files.media.MediaFileModel

/**
 * A row of the tools file lists: the file with the search text it was listed under, so that a
 * new search rebinds the row (the match is highlighted from [key]). [model] and [info] are the
 * same file under the names the adapters use.
 */
data class FileItemModel(val file: MediaFileModel, val key: String) {
    val model: MediaFileModel
        get() = file

    val info: MediaFileModel
        get() = file
}
