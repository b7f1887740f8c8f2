package adid

/**
 * The key of one ad unit in an ad config map: the unit's type prefix ("am1-i-" interstitial,
 * "am1-b-" banner, "am1-o-" app-open, ...). Keys compare by identity, so one map can hold several
 * units of the same type, tried in order.
 */
class AdUnitId(val type: String) {
    override fun toString(): String = type
}
