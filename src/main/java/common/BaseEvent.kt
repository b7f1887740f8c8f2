package common

/**
 * An event with an id and a text value; subclasses add what kind of event it is.
 */
open class BaseEvent(
    @JvmField val id: Int,
    @JvmField val value: String?
)
