package app.util

import app.action.CompressResultHelper
import files.media.MediaFileModel
import filetype.getFileTypeName

/** A creation or change time as the document lists show it (the date only). */
fun formatDate(time: Long): String = datetime.formatDate(time)

/** A size in bytes as the result texts show it, e.g. "1.5 KB". */
fun formatSize(bytes: Long): String = CompressResultHelper.formatSize(bytes)

/** The file's kind as the analytics events name it (word, excel, ppt or pdf). */
fun MediaFileModel.fileTypeName(): String = getFileTypeName(this)
