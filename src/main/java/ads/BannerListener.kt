package ads

/** Told whether the reader's banner failed to load, or loaded (success: it was put on screen). */
abstract class BannerListener {
    open fun onFailed() {}

    open fun onLoaded(success: Boolean) {}
}
