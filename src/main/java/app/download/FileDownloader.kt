package app.download

import java.io.File

/** Fetches a requested file; its [Callback] is told when the file is on disk. */
object FileDownloader {
    fun interface Callback {
        fun onFileReady(file: File)
    }
}
