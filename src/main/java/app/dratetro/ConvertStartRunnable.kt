package app.dratetro

/** Tells [callback] on the main thread that the converter has started on the file. */
class ConvertStartRunnable(private val callback: FileCounts.ConvertCallback) : Runnable {
    override fun run() = callback.onConvertStart()
}
