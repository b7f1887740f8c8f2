package tracking

import app.bridge2.ErrorLogger

/**
 * The main screen's caught errors, logged under their short tag through ErrorLogger, and the
 * entry the camera was last opened from (9: the camera the main screen opens on a first launch).
 */
object ErrorTracker {
    @JvmField
    var cameraEntrance = 0

    @JvmStatic
    fun log(error: Throwable?, tag: String) = ErrorLogger.log(tag, error)
}
