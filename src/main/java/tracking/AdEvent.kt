package tracking

/** An ad event a stat is sent for (shown, clicked, closed). */
open class AdEvent(@JvmField val name: String)
