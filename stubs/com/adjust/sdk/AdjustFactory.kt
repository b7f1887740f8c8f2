// A stand-in for the Adjust attribution SDK's internals that the app calls (com.adjust.sdk),
// because the SDK is not part of this build: its logger writes to the log, and no preinstall
// payload is ever found, as no device maker's preinstall data exists here.
package com.adjust.sdk

import android.util.Log

/** The SDK's logger. */
interface ILogger {
    fun debug(message: String)
}

/** Hands out the SDK's shared objects. */
object AdjustFactory {
    private val logger = object : ILogger {
        override fun debug(message: String) {
            Log.d("Adjust", message)
        }
    }

    @JvmStatic
    fun getLogger(): ILogger = logger
}

/** Looks for the preinstall payload a device maker may leave for an app; none exists here. */
object PreinstallUtil {
    @JvmStatic
    fun getPayloadFromSystemProperty(packageName: String, logger: ILogger): String? = null

    @JvmStatic
    fun getPayloadFromSystemPropertyReflection(packageName: String, logger: ILogger): String? = null

    @JvmStatic
    fun getPayloadFromSystemPropertyFilePath(packageName: String, logger: ILogger): String? = null

    @JvmStatic
    fun getPayloadFromSystemPropertyFilePathReflection(packageName: String, logger: ILogger): String? = null
}
