package app.image

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Writes a bitmap to a file, in the dispatcher it is run with: PNG for a .png path, so that a
 * signature keeps its transparent background, and JPEG otherwise. The folder is created; a failed
 * write throws to the caller.
 */
class WriteBitmapCoroutine(
    private val path: String,
    private val bitmap: Bitmap,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val file = File(path)
        file.parentFile?.mkdirs()
        val format = if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
    }
}
