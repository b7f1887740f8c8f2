package events

/**
 * Passes the events it gets on to its [receiver].
 */
class EventRelay(@JvmField var receiver: BundleReceiver)
