// A stand-in for AndroidX WebKit's internal feature interface, which the app's build bundled
// under this name; androidx.webkit is not on Maven Central.
package app.webkit

/** A WebView feature that the installed WebView may or may not support. */
interface ConditionallySupportedFeature {
    /** The name apps ask for, as in WebViewFeature. */
    fun getPublicFeatureName(): String

    fun isSupported(): Boolean
}
