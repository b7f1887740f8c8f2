package zalrorio.scan.pdf.scanner.free.main.tools.compress

/**
 * Starts a compress task: its file listener opens the progress dialog (shown only with the
 * task's show status), then the task compresses its files.
 */
class CompressStartCoroutine(private val task: CompressUtil.CompressTask) {

    suspend fun run(): Any? {
        task.mFileListener.onCompressStart()
        return task.startCompress()
    }
}
