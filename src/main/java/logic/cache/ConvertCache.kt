package logic.cache

import android.content.Context
import files.media.MediaFileModel
import java.io.File

/**
 * The scratch folder a PDF-to-pictures conversion renders its pages into (cache/pdf2img). A
 * conversion starts only when its file can be read and the folder can be made; otherwise
 * [onFailed] is told (the caller shows its error) and nothing starts.
 */
object ConvertCache {
    fun prepare(context: Context, item: MediaFileModel, onFailed: () -> Unit): Boolean {
        val dir = File(context.cacheDir, "pdf2img")
        val ready = item.getFile().canRead() && (dir.isDirectory || dir.mkdirs())
        if (!ready) onFailed()
        return ready
    }
}
