package errors

/** Several errors that happened together. */
class CompositeException(@JvmField val exceptions: List<Throwable>) :
    RuntimeException("${exceptions.size} exceptions occurred")
