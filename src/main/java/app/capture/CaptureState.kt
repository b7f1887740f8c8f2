package app.capture

/**
 * Where the camera was last opened from (6 is the tools tab), kept for the capture screen.
 */
object CaptureState {
    @JvmField
    var entryType: Int = 0
}
