package lists

/** A list that is filled while building and then marked read-only. */
open class BuildableList<E>(capacity: Int) : ArrayList<E>(capacity) {
    var readOnly: Boolean = false

    val length: Int
        get() = size

    /** Throws once the list has been made read-only. */
    fun checkMutable() {
        if (readOnly) throw UnsupportedOperationException()
    }

    companion object {
        /** The shared empty, read-only list. */
        @JvmField
        val EMPTY: BuildableList<Any?> = BuildableList<Any?>(0).also { it.readOnly = true }
    }
}
