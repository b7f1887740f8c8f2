package model

import java.io.File

/**
 * A PDF file that the reader shows and the file list keeps: where it is, its name, size, page
 * count, last change and the password it opened with (pwdStatus 1 when it has one).
 */
class PDFFileModel {
    var id: Long = 0
    var fileName: String = ""
    var filePath: String = ""
    var size: Long = 0
    var pageCount: Int = 0
    var lastModified: Long = 0
    var pwd: String = ""
    var pwdStatus: Int = 0

    /** The file's path. */
    val path: String
        get() = filePath

    /** [fileName] and [lastModified] under the names the reader's save reads and writes. */
    val name: String
        get() = fileName

    var modifiedTime: Long
        get() = lastModified
        set(value) {
            lastModified = value
        }

    /** The password it opened with, under the name the reader's compress reads. */
    val password: String
        get() = pwd

    fun updateName(name: String) {
        fileName = name
    }

    fun updatePath(newPath: String) {
        filePath = newPath
    }

    fun updatePassword(password: String) {
        pwd = password
        pwdStatus = if (password.isEmpty()) 0 else 1
    }

    companion object {
        /** The model of the file as it is on disk now. */
        fun fromFile(file: File): PDFFileModel = PDFFileModel().apply {
            fileName = file.name
            filePath = file.absolutePath
            size = file.length()
            lastModified = file.lastModified()
        }

        /** A new record for the file, to be added to the file list. */
        fun create(file: File): PDFFileModel = fromFile(file)
    }
}

/** The reader's file model under the name the import and password helpers use. */
typealias PDFFile = PDFFileModel

/** The reader's file model under the name the save helpers use. */
typealias PdfFile = PDFFileModel
