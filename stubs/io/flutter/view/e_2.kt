package io.flutter.view

import android.util.Log

/**
 * A stand-in for a small Flutter engine helper (obfuscated name), because the Flutter engine is
 * not rebuilt here. It holds the consent state the app hands to the engine ([c]) and writes the
 * app's debug lines ([b]) to the log.
 */
object e_2 {
    private const val TAG = "flutter"

    /** The user's consent state as the app last reported it; null until reported. */
    @JvmField
    var c: Any? = null

    /** Writes a debug line to the log. */
    @JvmStatic
    fun b(message: String) {
        Log.d(TAG, message)
    }
}
