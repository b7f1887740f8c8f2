package dynamicfeature

import android.content.Context
import app.dratetro.DynamicLoadRegistry
import app.pack.AppUtils
import kotlinx.coroutines.CompletableDeferred
import java.io.File

/**
 * The PDF to Word feature's download state: the asset pack that holds the converter archive, the
 * load state and progress, the deferred that a finished load completes, and where the archive lies
 * once the pack is installed.
 */
object CallbackInvokeCoroutine {
    private var state: LoadState? = null
    private var completer: CompletableDeferred<Boolean?>? = null
    private var loaderProgress = 0
    private var modelFilePath = ""

    fun getState(): LoadState? = state

    fun setState(value: LoadState) {
        state = value
    }

    fun setCompleter(value: CompletableDeferred<Boolean?>) {
        completer = value
    }

    fun getLoaderProgress(): Int = loaderProgress

    fun setLoaderProgress(value: Int) {
        loaderProgress = value
    }

    /** The asset pack that carries the converter. */
    fun currentPackName(): String = "dratetro"

    /** The converter archive's name inside the pack. */
    fun getFileName(): String = DynamicLoadRegistry.zipName

    /** Looks the installed pack up again and notes where its archive lies ("" while it is not there). */
    fun reset(context: Context) {
        val pack = AppUtils.getInstance(context).getPack(currentPackName())
        modelFilePath = pack?.let { File(it.installDir, getFileName()) }?.takeIf { it.exists() }?.absolutePath ?: ""
    }

    fun getModelFilePathOnSDCard(): String = modelFilePath
}
