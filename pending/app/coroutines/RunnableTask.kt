package app.coroutines

import app.scan.H_2

class RunnableTask(
    @JvmField
    val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : Task2(submissionTime, taskContext) {
    /**
     * Exceptions thrown by the block propagate to the caller.
     */
    override fun run() {
        try {
            block.run()
        } finally {
            taskContext
        }
    }
    /**
     * Produces "Task[<block class>@<H_2.r(block)>, submissionTime, taskContext]".
     */
    override fun toString(): String {
        return "Task[" + block.javaClass.simpleName + '@' + H_2.r(block) + ", " +
                submissionTime + ", " + taskContext + ']'
    }
}
