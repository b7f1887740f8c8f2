package app.files.adapter

import files.media.MediaFileModel

/** The screen whose file sheet ran a conversion (the files tab, or search): it opens or shares the result. */
interface FileSheetHost {
    fun openFile(file: MediaFileModel)

    fun shareFile(file: MediaFileModel)
}
