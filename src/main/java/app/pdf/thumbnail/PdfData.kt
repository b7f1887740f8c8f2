/*
 * Holds a PDF result as a status code, a page count and an optional thumbnail, and converts it to
 * and from three input streams. toStreams writes the status as text, then the page count or
 * "null", then PNG bytes or "null". PdfDataReader.parsePdfData reads the same order back, but only
 * reads the later streams for statuses that carry them. Each stream holds exactly one value,
 * because readInt consumes its stream to the end.
 */
package app.pdf.thumbnail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.bridge2.ErrorLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

data class PdfData(
    val status: Int = 0,
    val pageSize: Int = 0,
    val thumb: Bitmap? = null,
) {
    /** [status], [pageSize] and [thumb] under the names the file list reads them by. */
    val state: Int get() = status
    val pageCount: Int get() = pageSize
    val bitmap: Bitmap? get() = thumb

    object PdfDataReader {
        // 逐字节读取流中的整数文本，失败时返回 -2
        fun readInt(stream: InputStream): Int {
            return try {
                val builder = StringBuilder()
                while (true) {
                    val read = stream.read()
                    if (read == -1) {
                        break
                    }
                    builder.append(read.toChar())
                }
                builder.toString().toInt()
            } catch (e: Exception) {
                ErrorLogger.log("zjpdfcisp", e)
                -2
            }
        }

        fun parsePdfData(inputStreams: Array<InputStream>): PdfData? {
            try {
                if (inputStreams.isEmpty()) return null
                val type = readInt(inputStreams[0])
                return when (type) {
                    -1 -> {
                        val pageSize = readInt(inputStreams[1])
                        // BitmapFactory returns null for empty or undecodable bytes, so thumb can
                        // be null even with status -1.
                        val bitmap = inputStreams[2].decodeBitmap()
                        PdfData(
                            status = -1,
                            pageSize = pageSize,
                            thumb = bitmap

                        )
                    }

                    -2 -> PdfData(-2,0)
                    1 -> {
                        val pageSize = readInt(inputStreams[1])
                        PdfData(1,pageSize)
                    }

                    else -> null
                }
            } catch (e: Exception) {
                // Too few streams (index out of range) and other failures end here, then fall
                // through to the null return after the finally.
                ErrorLogger.log("zjpffis", e)
            } finally {
                // Runs whatever the outcome, and before any value from the try is returned; the
                // streams are closed here, so callers must not reuse them.
                try {
                    inputStreams.forEach { stream ->
                        stream.close()
                    }
                } catch (_: Exception) {
                }
            }
            return null
        }

        private fun InputStream.decodeBitmap(): Bitmap? {
            return BitmapFactory.decodeStream(this)
        }
    }

    /**
     * Every list has three streams, with "null" placeholders where a status carries no value; any
     * status other than -2, -1 or 1 gives null.
     */
    fun toStreams(): ArrayList<ByteArrayInputStream>? {
        val resultInputStreams = when (status) {
            -2 -> {
                arrayListOf(
                    ByteArrayInputStream("$status".toByteArray()),
                    ByteArrayInputStream("null".toByteArray()),
                    ByteArrayInputStream("null".toByteArray())

                )
            }

            -1 -> {
                val outputStream = ByteArrayOutputStream()
                // With a null thumb nothing is written and the third stream is empty; PNG ignores
                // the quality argument.
                thumb?.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
                val bytesArray = outputStream.toByteArray()
                val renderDataInputStream = ByteArrayInputStream(bytesArray)
                arrayListOf(
                    ByteArrayInputStream("$status".toByteArray()),
                    ByteArrayInputStream("$pageSize".toByteArray()),
                    renderDataInputStream,
                )
            }

            1 -> {
                arrayListOf(
                    ByteArrayInputStream("$status".toByteArray()),
                    ByteArrayInputStream("$pageSize".toByteArray()),
                    ByteArrayInputStream("null".toByteArray()),
                )
            }

            else -> {
                null
            }
        }
        return resultInputStreams
    }

    override fun toString(): String {
        return "ZJPDFData(status=$status, pageSize=$pageSize, thumb=$thumb)"
    }
}
