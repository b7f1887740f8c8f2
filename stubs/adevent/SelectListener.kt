// A stand-in for the ad-manager library's full-screen ad listener (its name in the app's build:
// the adevent package), because that library is not part of this build.
package adevent

/** Told what happens to a full-screen ad. */
abstract class SelectListener {
    open fun onAdClick() {}
    open fun onAdClose() {}
    open fun onAdLoadFailed(errorMsg: String?) {}
    open fun onAdLoaded() {}
    open fun onAdShow(show: Boolean) {}
}
