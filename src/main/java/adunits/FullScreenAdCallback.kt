package adunits

/** Told when a full-screen ad is over: adShown is false when none could be shown. */
abstract class FullScreenAdCallback {
    abstract fun onAdFinished(adShown: Boolean)
}
