package dispatch

import events.EventSubscriber

/** An error for one subscriber. */
class ErrorEvent(@JvmField val subscriber: EventSubscriber, @JvmField val error: Throwable)
