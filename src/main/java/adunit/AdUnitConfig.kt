package adunit

/**
 * A built-in ad unit, used when the remote config gives none for a slot: [value] is the type prefix
 * followed by the unit id (as the remote entries are written); units of higher [weight] are tried
 * first, equal weights in the order given.
 */
open class AdUnitConfig(val value: String, val weight: Int)

/** A built-in backup ad unit: tried like [AdUnitConfig], after the units of higher weight. */
class AdUnitConfigAlt(value: String, weight: Int) : AdUnitConfig(value, weight)
