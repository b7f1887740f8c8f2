/*
 * Wraps a Runnable as a Task2 that carries a submission time and a context, and runs the wrapped
 * block when run is called.
 */
package app.coroutines


class RunnableTask(
    @JvmField
    val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : Task2(submissionTime, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            taskContext
        }
    }
    /**
     * Produces "Task[<block class>@<identity hash in hex>, submissionTime, taskContext]".
     */
    override fun toString(): String {
        // For an anonymous class, simpleName is empty, so the text begins with Task[@ and then the
        // hash.
        return "Task[" + block.javaClass.simpleName + '@' + Integer.toHexString(System.identityHashCode(block)) + ", " +
                submissionTime + ", " + taskContext + ']'
    }
}
