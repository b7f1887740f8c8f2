package rename

/**
 * A rename handed to [MenuDialog]: the confirmed name goes to [listener], and [owner] is marked
 * changed first so that it saves the new name.
 */
class RenameTask(val owner: Owner, val listener: Listener) {
    /** What is renamed; [changed] tells it a new name was given. */
    interface Owner {
        var changed: Boolean
    }

    fun interface Listener {
        fun onNameEntered(name: String)
    }
}
