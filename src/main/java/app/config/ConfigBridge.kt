package app.config

import android.app.Application

/** Hands the embedded engine the app's config values. */
interface ConfigBridge {

    /** Answers a config value by [key]; null or empty when the app has none. */
    interface Callback {
        fun getValue(application: Application?, key: String): String?
    }
}
