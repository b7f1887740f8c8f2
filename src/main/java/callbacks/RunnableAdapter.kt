package callbacks

/**
 * Hands a deferred piece of work on as a plain [Runnable]: running the adapter runs [task].
 * [action] is the caller's code for the work (22: the reader's text-region edit once the page's
 * text is loaded).
 */
class RunnableAdapter(private val task: Runnable, val action: Int) : Runnable {
    override fun run() {
        task.run()
    }
}
