package files.scan

import android.content.Context
import files.media.MediaFileModel
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * The device's stored files of [type] that carry the name of [fileName] (a bare name or a path);
 * an import compares their sizes to find the file it was handed, so that no copy is made.
 */
class ImportStorageTask(
    private val context: Context,
    private val fileName: String,
    private val type: Int,
) : suspend (CoroutineScope) -> List<MediaFileModel> {

    override suspend fun invoke(scope: CoroutineScope): List<MediaFileModel> = invoke()

    fun invoke(): List<MediaFileModel> {
        val name = File(fileName).name
        if (name.isEmpty()) return emptyList()
        return AllMediaRepo.getInstance().queryMediaFiles(context, listOf(type)).filter { it.fileName == name }
    }
}
