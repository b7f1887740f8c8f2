// A stand-in for AndroidX WebKit's internal feature list, which the app's build bundled under this
// name; androidx.webkit is not on Maven Central.
package app.webkit

/** The WebView features; reading one makes them all, so ApiFeature.allFeatures holds them. */
object WebViewFeatureInternal {
    @JvmField
    val firstFeature = ApiFeature("VISUAL_STATE_CALLBACK")
}
