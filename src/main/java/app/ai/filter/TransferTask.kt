package app.ai.filter

/**
 * Base transfer task
 */
abstract class TransferTask : Runnable, Comparable<TransferTask> {

    /**
     * Parameters for transfer task
     */
    val params = TaskParams().apply {
        // Empty defaults let the lateinit fields be read before callers set them without throwing.
        sourceUrl = ""
        mimeType = ""
        name = ""
        destination = ""
        path = ""
    }

    /**
     * Task parameter container
     */
    class TaskParams {
        lateinit var sourceUrl: String
        lateinit var mimeType: String
        lateinit var name: String
        lateinit var destination: String
        lateinit var path: String
    }

    // ========== Abstract Members ==========

    abstract fun execute()

    /**
     * Current transfer state
     */
    abstract var state: TransferState

    /** The filter job this task runs. */
    abstract val progressDialog: RaiFilterData

    /** How many attempts have failed. */
    abstract val progress: Int

    abstract fun onProcessing(state: TransferState.Processing)


    override fun compareTo(other: TransferTask): Int {
        // No ordering key: this task always sorts after the other one
        return -1
    }

    /**
     * Check if task failed because it was canceled
     */
    fun isInitial(): Boolean {
        // This works because Failed is a data class and Canceled compares by type, so the error's
        // cause is ignored.
        return state == TransferState.Failed(TransferError.Canceled)
    }

    // ========== Result Types ==========

    /**
     * Task execution result
     */
    sealed class Result {
        data class Success(val uri: String) : Result()
        data class Failed(val error: Throwable) : Result()
    }
}
