// A stand-in for the Facebook SDK's logger (its obfuscated name in the app's build), because the
// SDK is not part of this build: its messages go to the Android log.
package com.facebook.internal

import android.util.Log

/** The SDK's logger. */
class j_2 {
    /** Formats a message of a [behavior] category and writes it to the log under [tag]. */
    fun c(behavior: Any?, tag: String, format: String, vararg args: Any?) {
        Log.d(tag, "[$behavior] " + String.format(format, *args))
    }

    /** Writes a message of a [behavior] category to the log under [tag]. */
    fun b(behavior: Any?, tag: String?, message: String) {
        Log.d(tag, "[$behavior] $message")
    }

    companion object {
        @JvmField val c = j_2()
    }
}
