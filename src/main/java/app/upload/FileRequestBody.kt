package app.upload

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Source
import app.pack.AppUtils
import java.io.File

internal class FileRequestBody(
    val file: File,
    val mediaType: MediaType
) : RequestBody() {
    val fileLength: Long
        get() = file.length()

    override fun contentType(): MediaType = mediaType

    override fun contentLength(): Long = fileLength

    override fun writeTo(sink: BufferedSink) {
        // wrap the file in a source so its contents can be streamed
        val fileConvertSource: Source = AppUtils.sourceOf(file.inputStream())
        // use closes the source and the file's input stream even if reading or writing throws.
        fileConvertSource.use { source ->
            // copy in 8192-byte chunks, emitting complete segments after each read
            while (source.read(sink.buffer, 8192L) != -1L) {
                sink.emitCompleteSegments()
            }
        }
    }
}
