package callback

/** What the screen showing a presenter's native ad wants to hear of it; every event is optional. */
abstract class AdCallback {
    open fun onAdClicked() {}
    open fun onAdLoaded(didLoad: Boolean) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}
