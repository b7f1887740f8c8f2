package executor

/**
 * Goes with a task run on an [ExecutorHolder]: an Exception thrown by the task is handed to the
 * owner that queued it (`this$0`), while Errors still end the run.
 */
class ExecutorCallback(@JvmField val `this$0`: Owner) {
    /** The queue's owner, told of a task that failed. */
    fun interface Owner {
        fun onError(error: Exception)
    }
}
