// A stand-in for ML Kit's on-device text recognizer, because ML Kit is not served here. It hands
// the page to the tesseract program (Debian's tesseract-ocr) when the machine has it; without it
// the task fails, as the recognizer does on a device without its model.
package T9

import P9.a_2 as InputImage
import R9.a_2 as Text
import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.io.FileOutputStream

class TextRecognizer(private val options: a_2) {

    /** Recognizes the text of the image on a worker thread. */
    fun j(image: InputImage): Task<Text> {
        val source = TaskCompletionSource<Text>()
        Thread {
            try {
                source.setResult(recognize(image.bitmap))
            } catch (e: Exception) {
                source.setException(e)
            }
        }.start()
        return source.task
    }

    private fun recognize(bitmap: Bitmap): Text {
        val page = File.createTempFile("ocr", ".png")
        try {
            FileOutputStream(page).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = try {
                ProcessBuilder("tesseract", page.absolutePath, "stdout").redirectErrorStream(false).start()
            } catch (e: java.io.IOException) {
                throw IllegalStateException("no text recognition engine on this machine (install tesseract-ocr)", e)
            }
            val output = process.inputStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IllegalStateException("tesseract failed")
            val text = output.trim()
            val blocks = text.split(Regex("\\n\\s*\\n")).filter { it.isNotBlank() }.map { Text.e_2("und", it.trim()) }
            return Text(blocks, text)
        } finally {
            page.delete()
        }
    }
}
