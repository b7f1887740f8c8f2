package listeners

import app.dratetro.FileCounts

/**
 * A step posted for a finished job, chosen by [kind]: 2 tells a conversion's callback that the
 * result ([result]) was saved at [path] ([host] is the screen it ran on).
 */
class ReplaceClickListener(
    private val kind: Int,
    private val host: Any,
    private val target: Any,
    private val path: String,
    private val result: Any?
) : Runnable {
    override fun run() {
        if (kind == 2) (target as FileCounts.ConvertCallback).onSaved(path)
    }
}
