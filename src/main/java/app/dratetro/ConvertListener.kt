package app.dratetro

import android.content.Context
import androidx.appcompat.libconvert.ConvertCore
import java.io.File
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

/**
 * Follows one run of the converter writing [file]: its progress goes to [callback] on [ui]'s
 * handler as 30..100 of the whole run, and its outcome resumes [cont]; a failed run's file is
 * removed.
 */
class ConvertListener(
    private val ui: DrateTroConverter,
    private val callback: FileCounts.ConvertCallback,
    private val cont: CancellableContinuation<FileCounts.ConvertResult>,
    private val file: File,
    private val context: Context
) : ConvertCore.Callback {
    override fun onProgress(percent: Int) {
        ui.mainHandler.post { callback.onProgress(30 + percent * 70 / 100) }
    }

    override fun onSuccess(outputPath: String) {
        resumeSafely(cont, FileCounts.ConvertResult.Success(outputPath))
    }

    override fun onFailure(message: String) {
        file.delete()
        resumeSafely(cont, FileCounts.ConvertResult.Error(message))
    }
}
