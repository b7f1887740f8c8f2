package support

/** A remote configuration could not be read or applied. */
class ConfigException(message: String?, cause: Throwable? = null) : Exception(message, cause)
