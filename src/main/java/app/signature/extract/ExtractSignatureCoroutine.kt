/*
 * Copies a bundled asset into the cache directory and passes its path and the bitmap to
 * SignatureExtract.processExtractSignature. The result is then recoloured with the given type on
 * the IO dispatcher. A failed copy or a null extraction returns null.
 */
package app.signature.extract

import android.content.Context
import android.graphics.Bitmap
import app.misc.MiscUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import stream.StreamReader
import java.io.File
import java.io.FileOutputStream
import zalrorio.scan.pdf.scanner.free.signature.SignatureExtract

suspend fun extractSignatureCoroutine(context: Context, bitmap: Bitmap, type: Int): Bitmap? {
    val file = File(context.getCacheDir(), "sign_mnn_0909")
    // Copy the bundled asset into the cache so it can be loaded by its path
    val path = try {
        // Removes any earlier copy before writing the new one.
        file.delete()
        StreamReader(context.getAssets().open("sign_mnn_0909")).use { input ->
            FileOutputStream(file).use { output ->
                MiscUtils.copyStream(input, output)
            }
        }
        file.absolutePath
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } ?: return null
    // Extraction runs on the caller's dispatcher. Only the recolouring is moved to IO.
    val result = SignatureExtract.processExtractSignature(path, bitmap) ?: return null
    return withContext(Dispatchers.IO) { changeSignatureColorCoroutine(result, type) }
}
