package app.work

/** Work whose result completes a task. */
fun interface TaskResult {
    @Throws(Exception::class)
    fun compute(): Any?
}
