package region

/**
 * When (config timestamp) the user was first seen in a region where subscriptions are offered;
 * null until then.
 */
object RegionTracker {
    @JvmField
    var firstSeenTime: Long? = null
}
