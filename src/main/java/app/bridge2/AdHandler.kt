package app.bridge2

import app.channel.MessageBus

/** What the embedded engine's code asks of the app about ads, analytics and config values. */
interface AdHandler {
    fun loadAd(type: String)
    fun isAdReady(key: String): Boolean
    fun resolveValue(key: String): String
    fun logFirebaseEvent(payload: String)

    companion object {
        /** The codec of its channels. */
        @JvmField
        val codec: Any = MessageBus.PLAIN
    }
}

/** The app's native host calls that the engine's code makes. */
object NativeHostApi {
    /** The codec of its channels. */
    @JvmField
    val codec: Any = MessageBus.PLAIN
}

/** The callbacks the engine's code hands back to the app. */
object NativeCallbackApi {
    /** The codec of its channels. */
    @JvmField
    val codec: Any = MessageBus.PLAIN
}
