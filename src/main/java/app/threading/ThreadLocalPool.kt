package app.threading

object ThreadLocalPool {
    const val DEFAULT_INDEX = 0
    /**
     * Fixes the array at four ThreadLocal slots, indices 0 to 3.
     */
    private const val MAX_SIZE = 4

    init {
        // Allocated during class initialisation and then discarded.
        val pool: Array<ThreadLocal<Any>> = Array(MAX_SIZE) { ThreadLocal<Any>() }
    }
}
