/*
 * Gives queued Runnables a mutable submission time and TaskContext, which default to 0 and
 * NON_BLOCKING.
 */
package app.coroutines

abstract class Task2: Runnable {

    constructor(): this(0L, AttachActivityWorkCoroutine.NON_BLOCKING)

    /**
     * The properties' initial values are applied before this body runs, and the body then
     * overwrites them.
     */
    constructor(submissionTime: Long, taskContext: TaskContext) {
        this.submissionTime = submissionTime
        this.taskContext = taskContext
    }
    @JvmField
    var submissionTime: Long = 0L

    @JvmField
    var taskContext: TaskContext = AttachActivityWorkCoroutine.NON_BLOCKING
}
