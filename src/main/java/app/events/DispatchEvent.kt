package app.events

/** An event of one [type] with its [payload], handed to the dispatcher's listeners. */
class DispatchEvent(val type: Class<*>, val payload: Any?)
