package app.task2

/** A scan step whose result [callback] paints; once [released], nothing is painted any more. */
class ScanTask(@JvmField val callback: Callback) {
    /** Paints the result of a scan step. */
    fun interface Callback {
        fun paint(task: ScanTask)
    }

    @JvmField var released: Boolean = false

    /** Paints the result now, unless the task was released. */
    fun execute() {
        if (!released) callback.paint(this)
    }
}
