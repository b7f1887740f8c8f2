package tasks

/**
 * Runs a callable for a task and settles the task with its outcome.
 */
class TaskExecutor {

    /** A task that ends with a result ([complete]) or a failure ([fail]). */
    interface Task {
        fun complete(result: Any?)
        fun fail(e: Exception)
    }

    /** The run of one callable, for the task [owner]. */
    class ExecutorCallback(@JvmField val owner: Task)
}
