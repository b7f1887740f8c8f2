package tracking

/** A stat address to call for an ad event, and whether the address is URL-encoded. */
class ServiceStatistic(@JvmField val statType: String, @JvmField var statUrl: String?, @JvmField val needDecode: Boolean)
