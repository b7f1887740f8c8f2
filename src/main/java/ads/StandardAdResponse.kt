package ads

import tracking.AdEvent

/** The ad server's answer for a standard (banner) slot, reported to the slot's engine when loaded. */
open class StandardAdResponse(name: String) : AdEvent(name)
