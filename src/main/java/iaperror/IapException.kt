package iaperror

/**
 * A purchase or restore that failed, with the store's response code and its message.
 */
class IapException(val code: Int, message: String?) : Exception(message)
