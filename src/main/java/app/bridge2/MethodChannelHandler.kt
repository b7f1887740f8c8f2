package app.bridge2

import android.os.Handler
import android.os.Looper
import app.channel.MessageBus
import channel.Reply
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Calls methods of the embedded engine's code over one channel: each call sends the method name
 * and its argument, and hands the answer to the caller's callback.
 */
class MethodChannelHandler(@JvmField val messenger: DartExecutor) {

    /** Posts work onto the main thread. */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    private val channel = MessageBus(messenger, CHANNEL, CodecHolder.codec(), null)

    /** Calls [method] with no argument; [callback] gets the answer. */
    fun callFlutter(method: String, callback: ((Any?) -> Unit)?) = invokeFlutter(method, null, callback)

    /** Calls [method] with [argument]; [callback] gets the answer. */
    fun invokeFlutter(method: String, argument: Any?, callback: ((Any?) -> Unit)?) {
        channel.send(listOf(method, argument), Reply { callback?.invoke(it) })
    }

    /** The codec of the bridge's channels. */
    object CodecHolder {
        @JvmStatic
        fun codec(): Any = MessageBus.PLAIN
    }

    companion object {
        private const val CHANNEL = "app_bridge"
    }
}
