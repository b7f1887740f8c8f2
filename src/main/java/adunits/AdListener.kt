package adunits

/** Told whether the home banner failed, or loaded (shown: it was put on screen). */
abstract class AdListener {
    abstract fun onAdFailed()
    abstract fun onAdLoaded(shown: Boolean)
}
