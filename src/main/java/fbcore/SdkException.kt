package fbcore

/** An error of the events SDK. */
class SdkException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
