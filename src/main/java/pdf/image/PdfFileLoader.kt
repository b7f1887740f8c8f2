/*
 * Runs as a suspend function over a coroutine scope. It flags the session callback ready on the
 * main thread, then builds a media model from the path and passes it with the session to a
 * LoaderRegistry on the IO dispatcher. It reports the result to the callback itself only when no
 * model could be built.
 */
package pdf.image

import files.media.MediaFileModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PdfFileLoader(
    private val path: String, private val loader: PdfLoadSession
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            loader.callback?.markReady()
        }
        MediaFileModel.Factory.fromFile(File(path)).let { aiFile->
            withContext(Dispatchers.IO) {
                LoaderRegistry(loader, aiFile)()
            }
            if (aiFile == null) {
                loader.notifyResult(loader.callback)
            }
        }
    }
}
