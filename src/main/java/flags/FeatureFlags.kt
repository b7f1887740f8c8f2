package flags

/** Switches of the SDK features; monitoring is on unless switched off. */
object FeatureFlags {
    @JvmField
    var monitoringEnabled: Boolean = true
}
