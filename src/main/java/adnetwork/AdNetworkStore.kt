package adnetwork

/**
 * The attribution network of this install, as the attribution callback last reported it; null
 * until one is reported.
 */
object AdNetworkStore {
    @JvmStatic
    var network: String? = null
        private set

    @JvmStatic
    fun setNetwork(network: String?) {
        this.network = network
    }
}
