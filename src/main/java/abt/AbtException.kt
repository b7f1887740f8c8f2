package abt

/**
 * An A/B-testing experiment list could not be read or stored.
 */
class AbtException(message: String?, cause: Throwable? = null) : Exception(message, cause)
