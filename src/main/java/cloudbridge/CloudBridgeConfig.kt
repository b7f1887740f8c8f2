package cloudbridge

/** The settings of the server-side event bridge. */
object CloudBridgeConfig {
    @JvmField
    val TAG: Any = "CloudBridgeConfig"
}
