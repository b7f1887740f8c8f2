package io.flutter.embedding.engine.dart

import android.content.res.AssetManager
import io.flutter.embedding.engine.FlutterJNI

/**
 * A stand-in for the Flutter engine's Dart executor, because the Flutter engine is not rebuilt
 * here: it keeps the asset manager and native interface a bundle is run with, whether one
 * already runs, and the app's message handlers by channel name. With no Dart side, a message
 * sent to the engine is answered with null, as an unanswered channel is.
 */
class DartExecutor(
    @JvmField val assetManager: AssetManager,
    @JvmField val flutterJni: FlutterJNI
) {
    /** Set once a bundle has been started on this executor. */
    @JvmField
    var isRunning: Boolean = false

    private val handlers = HashMap<String, (Any?, (Any?) -> Unit) -> Unit>()

    /** Registers [handler] for messages on [channel]; null removes it. */
    fun setMessageHandler(channel: String, handler: ((Any?, (Any?) -> Unit) -> Unit)?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Whether the app answers messages on [channel]. */
    fun hasHandler(channel: String): Boolean = handlers.containsKey(channel)

    /** Sends [message] on [channel] to the Dart side; none runs here, so [reply] gets null. */
    fun send(channel: String, message: Any?, reply: ((Any?) -> Unit)?) {
        reply?.invoke(null)
    }
}
