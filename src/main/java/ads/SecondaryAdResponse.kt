package ads

import tracking.AdEvent

/** The ad server's answer for a secondary section of a slot, handed to its [adflow.SectionHandler]. */
open class SecondaryAdResponse(name: String) : AdEvent(name)
