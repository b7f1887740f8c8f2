// A stand-in for the ad-manager library's ad event listener (its name in the app's build: the
// adevents package), because that library is not part of this build; the ads stand-ins call it.
package adevents

/** Told what happens to a banner or native ad of a provider. */
abstract class SelectListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdLoadFailed(errorMsg: String) {}
    open fun onAdLoaded() {}
    open fun onAdShowed(closed: Boolean) {}
}
