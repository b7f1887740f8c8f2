package adcallback

/** Told what happens to the ads of a loader; every event is optional. */
abstract class AdCallback {
    open fun onAdClicked() {}
    /** The loader is done for now: an ad closed, or none could be loaded. */
    open fun onAdOpened() {}
    open fun onAdLoaded() {}
    open fun onAdShowed(show: Boolean) {}
    open fun onAdClose() {}
}
