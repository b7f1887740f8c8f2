package tracking

/** Why an ad could not be loaded or shown. */
class AdErrorCode(@JvmField val code: Int, @JvmField val message: String)
