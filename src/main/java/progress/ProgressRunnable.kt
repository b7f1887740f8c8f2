package progress

import app.dratetro.FileCounts

/** A progress step posted for [target], chosen by [kind]: 3 gives a conversion's callback [progress] percent. */
class ProgressRunnable(private val target: Any, private val progress: Int, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 3) (target as FileCounts.ConvertCallback).onProgress(progress)
    }
}
