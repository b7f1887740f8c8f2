package player

/** An error of the player while it handles a message. */
class PlayerException(message: String?, cause: Throwable? = null) : Exception(message, cause)
