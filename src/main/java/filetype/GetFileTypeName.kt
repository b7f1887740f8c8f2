package filetype

import files.media.MediaFileModel

/** The file's kind as the analytics events name it: word, excel, ppt, or pdf for anything else. */
fun getFileTypeName(file: MediaFileModel): String = when (file.fileType) {
    2 -> "word"
    3 -> "excel"
    4 -> "ppt"
    else -> "pdf"
}
