// A stand-in for AndroidX WebKit's internal feature registry, which the app's build bundled under
// this name; androidx.webkit is not on Maven Central.
package app.webkit

/**
 * A WebView feature known by its public name. Every feature made joins allFeatures. The WebView
 * here is the framework's own, with no provider features, so none is supported.
 */
open class ApiFeature(private val publicName: String) : ConditionallySupportedFeature {

    init {
        allFeatures.add(this)
    }

    override fun getPublicFeatureName(): String = publicName

    override fun isSupported(): Boolean = false

    companion object {
        /** Every feature made so far. */
        @JvmField
        val allFeatures: MutableSet<ApiFeature> = LinkedHashSet()
    }
}
