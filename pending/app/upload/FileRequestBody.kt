package app.upload

import network.SelectListener
import stream.BufferedSink
import stream.Source
import app.pack.AppUtils
import java.io.File

internal class FileRequestBody(
    val file: File,
    override val mediaType: MediaType
) : SelectListener() {
    override val fileLength: Long
        get() = file.length()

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
