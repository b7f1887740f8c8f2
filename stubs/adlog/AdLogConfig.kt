// A stand-in for the ad-manager library's debug switch (its name in the app's build:
// adlog.AdLogConfig), because that library is not part of this build: ad debug logging is off.
package adlog

object AdLogConfig {
    @JvmField
    var isDebug: Boolean = false
}
